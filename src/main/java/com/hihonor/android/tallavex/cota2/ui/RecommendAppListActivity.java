/*
 * Lists every stored COTA app as a checkable row and writes the user's ticks back to the app
 * table. The rows are built from the stored apps once, at creation. The adapter calls back into
 * this screen on each selection change.
 */
package com.hihonor.android.tallavex.cota2.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.cota2.bean.UICotaApkBean;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.ouc.R;

import cota.CotaApkResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The carrier's recommended apps: required ones are ticked and fixed, optional ones can be ticked;
 * each change is stored at once.
 */
public class RecommendAppListActivity extends BaseOucActivity implements SaveLayoutListener {
    private ApkListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cota2_recommend_app_list);
        RecyclerView list = findViewById(R.id.cota2_app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The activity is both the adapter's context and its SaveLayoutListener, so selection
        // changes arrive in onSaveLayoutShow.
        adapter = new ApkListAdapter(this, this);
        list.setAdapter(adapter);
        adapter.setApkList(loadApps());
    }

    private List<UICotaApkBean> loadApps() {
        List<UICotaApkBean> beans = new ArrayList<>();
        for (CotaApkResult apk : ApkDataAccess.getAllApkInfoList()) {
            UICotaApkBean bean = new UICotaApkBean();
            bean.setAppId(apk.getAppId());
            bean.setPackageName(apk.getPackageName());
            bean.setAppName(apk.getAppName());
            bean.setVersionName(apk.getVersionName());
            bean.setSize(apk.getSize());
            bean.setSelectResult(apk.getSelectResult());
            // select_result 1 or 2 starts ticked; any other value starts unticked.
            bean.setCheckBoxSelect(apk.getSelectResult() == 1 || apk.getSelectResult() == 2);
            beans.add(bean);
        }
        return beans;
    }

    @Override
    public void onSaveLayoutShow() {
        for (UICotaApkBean bean : adapter.getApkList()) {
            // Rows with select_result 1 are never written, so their stored selection is left
            // alone. Every other row's current tick is written on each change, even when that row
            // did not change.
            if (bean.getSelectResult() != 1) {
                ApkDataAccess.setSelected(bean.getPackageName(), bean.isCheckBoxSelect());
            }
        }
    }
}
