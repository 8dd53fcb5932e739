/*
 * Holds a fixed list of domains and a concurrent map from a URL to the filter callbacks for it,
 * behind one eagerly created instance returned by getInstance. init hands the context to
 * loadWhiteList without a self refresh.
 */
package com.hihonor.nps.util;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlWhiteList {
    private static final String[] WHITE_LIST_DOMAINS = {
        "brand.example", "vendorcn.example", "club.brand.example",
    };

    private static final UrlWhiteList INSTANCE = new UrlWhiteList();

    private Map<String, List<FilterCallback>> listeners = new ConcurrentHashMap<>();

    private UrlWhiteList() {
    }

    public static UrlWhiteList getInstance() {
        return INSTANCE;
    }

    public String[] getWhiteList() {
        // The internal array itself is returned, not a copy, so callers must not change it.
        return WHITE_LIST_DOMAINS;
    }

    /**
     * 初始化白名单
     */
    public void init(Context context) {
        loadWhiteList(context, false);
    }

    public void loadWhiteList(Context context, boolean refreshSelf) {
    }

    /**
     * Null arguments or a URL with no entry are ignored; otherwise the callback is dropped from
     * that URL's list, which may leave an empty list in the map.
     */
    public void removeListener(String url, FilterCallback callback) {
        if (url == null || callback == null) {
            return;
        }
        if (listeners.containsKey(url)) {
            listeners.get(url).remove(callback);
        }
    }

    public boolean shouldLoading() {
        LogUtil.logDebug("NPS_OUC", "WhiteListPresenter shouldLoading");
        return false;
    }

    public void filterUrl(String url, FilterCallback filterCallback) {
        LogUtil.logDebug("NPS_OUC", "startFilter url:%s", url);
    }

    // 回调类
    public interface FilterCallback {
        void onResult(boolean isFiltered);
    }
}
