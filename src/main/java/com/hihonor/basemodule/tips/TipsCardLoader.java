/*
 * Fetches the tips-cards response from the server, caches its first group per system language, and
 * downloads card icons to a local directory. requestTipsCards posts a request, parses a 200 reply
 * into CardsRespBean, merges it into the JSON map stored under a preferences key, then hands the
 * parsed bean or null to the caller's Handler as message 7. downloadCardIcons is called separately
 * with a card list and turns up to MAX_DOWNLOAD_COUNT cards into Callable tasks, passed with the
 * callback to ThreadPoolManager.executeAll. The isAlternate flag picks which icon directory and
 * preferences key are used.
 */
package com.hihonor.basemodule.tips;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.DownloadResponse;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.threadpool.ValueCallback;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;

import ouc.update.UpdateServiceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class TipsCardLoader {
    /**
     * Caps how many cards from the head of the list are looked at; with 8 cards only indices 0 to
     * 4 are considered, and a skipped card is not replaced by a later one.
     */
    public static final int MAX_DOWNLOAD_COUNT = 5;

    private TipsCardLoader() {
    }

    public static void downloadCardIcons(List<CardsRespBean.CardBean> list, ValueCallback<String> valueCallback,
        boolean isAlternate) {
        // With a null or empty list no task is built and the callback, if any, gets "OVER" at
        // once.
        if (!SystemInfoUtils.isListNotEmpty(list)) {
            LogUtil.logWarn(
                "HnUpdateService", "downloadTipsCardsIcons cards is null");
            if (valueCallback != null) {
                valueCallback.onResult("OVER");
                return;
            }
            return;
        }
        int min = Math.min(list.size(), MAX_DOWNLOAD_COUNT);
        ArrayList tasks = new ArrayList();
        String iconDirectory = SystemInfoUtils.getIconDirectory(isAlternate);
        for (int i = 0; i < min; i++) {
            CardsRespBean.CardBean cardBean = list.get(i);
            String funNum = cardBean.getFunNum();
            String hiImageName24 = cardBean.getHiImageName24();
            if (TextUtils.isEmpty(funNum) || TextUtils.isEmpty(hiImageName24)) {
                LogUtil.logWarn(
                    "HnUpdateService", "downloadTipsCardsIcons funNum or url is null");
            } else {
                tasks.add(createDownloadTask(cardBean, iconDirectory));
            }
        }
        // The task list can be shorter than min when cards were skipped, and can be empty.
        ThreadPoolManager.getInstance().executeAll(tasks, valueCallback);
    }

    private static String downloadIcon(CardsRespBean.CardBean cardBean, String iconDirectory) throws Exception {
        String fileName = cardBean.getFunNum() + ".png";
        // The name is resolved against the directory first, so a funNum that climbs out of it,
        // such as "../x" giving "../x.png", yields "download_failed" without any network call.
        if (!isInsideDirectory(iconDirectory, fileName)) {
            LogUtil.logWarn("HnUpdateService", "obtainImgDownloadTask invalid icon file name");
            return "download_failed";
        }
        InputStream inputStream = NetworkHelper.getXmlStream(cardBean.getHiImageName24(), null);
        if (inputStream == null) {
            LogUtil.logWarn("HnUpdateService", "obtainImgDownloadTask inputStream is null");
            return "download_failed";
        }
        VendorFileUtils.writeStreamToFile(fileName, iconDirectory, inputStream);
        return "download_success";
    }

    private static boolean isInsideDirectory(String directory, String fileName) throws IOException {
        // Canonical forms resolve ".." segments and symbolic links before comparing; a null
        // directory becomes the empty path, which resolves to the current working directory. The
        // target must differ from the base and lie under it.
        File base = new File(directory == null ? "" : directory).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    private static Callable<String> createDownloadTask(CardsRespBean.CardBean cardBean, String iconDirectory) {
        return () -> downloadIcon(cardBean, iconDirectory);
    }

    public static void requestTipsCards(Map<String, String> map, Handler handler, boolean isAlternate) {
        CardsRespBean cardsRespBean = null;
        JSONObject requestBody;
        try {
            // If the request bean cannot be turned into a JSONObject, the request is still sent
            // with a null body.
            requestBody = new JSONObject(JsonUtils.toJson(new CardsReqBean()));
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "JSONException");
            requestBody = null;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        String url = UpdateServiceHelper.getGrsManager().getTipsCardsUrl();
        // The caller's map is mutated: "lang" is set to the system language before the map is
        // logged and passed to fetchFromServer.
        map.put("lang", SystemInfoUtils.getPropertiesLanguage());

        LogUtil.logInfo("HnUpdateService",
            "requestTipsCards headerParas: " + JsonUtils.toJson(map));
        DownloadResponse response = NetworkHelper.fetchFromServer(url, true, map, requestBody, true, null);
        if (response.getResponseCode() == 200) {
            String result = new String(response.getContent(), StandardCharsets.UTF_8);
            LogUtil.logInfo("HnUpdateService", "requestTipsCards result: " + result);
            cardsRespBean = JsonUtils.fromJson(result, CardsRespBean.class);
        }
        // Cached data is a JSON object keyed by language; when fromJsonType gives null a fresh map
        // is used, and the write below then holds only this language's entry, if any.
        String tipsCardsInfoKey = SystemInfoUtils.getTipsCardsInfoKey(isAlternate);
        String cachedInfo = PreferenceUtils.getString(tipsCardsInfoKey, "");
        Map<String, CardsRespBean.GroupBean> groupMap =
            (Map<String, CardsRespBean.GroupBean>) JsonUtils.fromJsonType(cachedInfo,
            new TypeToken<Map<String, CardsRespBean.GroupBean>>() {
            }.getType());
        if (groupMap == null) {
            groupMap = new HashMap<>();
        }
        if (cardsRespBean != null && SystemInfoUtils.isListNotEmpty(cardsRespBean.getGroups())) {
            // Only group 0 is kept; a failed request or an empty groups list leaves this
            // language's cached entry as it was, but the map is still written back.
            groupMap.put(SystemInfoUtils.getPropertiesLanguage(), cardsRespBean.getGroups().get(0));
        }
        PreferenceUtils.putString2(tipsCardsInfoKey, JsonUtils.toJson(groupMap));
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 7;
            // obj is null when the reply was not 200, so the Handler must accept a null bean.
            message.obj = cardsRespBean;
            handler.sendMessage(message);
        }
    }
}
