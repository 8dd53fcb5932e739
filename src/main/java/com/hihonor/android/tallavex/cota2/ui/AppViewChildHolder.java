/*
 * Holds the views of one COTA app row and fills its version line. bindVersionInfo compares the
 * installed version, read from PackageManager by package name, with the bean's offered version
 * name.
 */
package com.hihonor.android.tallavex.cota2.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.bean.UICotaApkBean;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class AppViewChildHolder extends RecyclerView.ViewHolder {
    HwImageView iconView;

    HwTextView nameView;

    HwCheckBox checkBox;

    HwTextView versionView;

    HwTextView sizeView;

    AppViewChildHolder(@NonNull View view) {
        super(view);
        iconView = view.findViewById(R.id.icon_view);
        nameView = view.findViewById(R.id.name_view);
        sizeView = view.findViewById(R.id.tv_app_size);
        versionView = view.findViewById(R.id.tv_app_version_compared);
        checkBox = view.findViewById(R.id.cbox_app);
    }

    /**
     * Returns "" when the package is not installed; otherwise returns PackageInfo.versionName,
     * which may be null.
     */
    private static String getInstalledVersionName(String pkgName) {
        PackageManager pm = TallaVexApplication.getContext().getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            OucLog.error("COTA_OUC", "package not found =" + pkgName);
            return "";
        }
        return versionName;
    }

    /**
     * 绑定版本信息
     *
     * @param holder holder
     * @param bean bean
     */
    public static void bindVersionInfo(AppViewChildHolder holder, UICotaApkBean bean) {
        // Type 2 rows get the shortcut_desc text and keep their current visibility.
        if (bean.getAppType() == 2) {
            holder.versionView.setText(R.string.shortcut_desc);
        } else {
            holder.versionView.setVisibility(View.VISIBLE);
            String localVersion = getInstalledVersionName(bean.getPackageName());
            // Installed apps show "installed-offered", e.g. "1.0.3-1.2.0"; when the lookup gives
            // an empty or null name, only the offered version name is shown.
            if (!TextUtils.isEmpty(localVersion)) {
                String versionNameStr = localVersion + "-" + bean.getVersionName();
                holder.versionView.setText(versionNameStr);
            } else {
                holder.versionView.setText(bean.getVersionName());
            }
        }
    }
}
