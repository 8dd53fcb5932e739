/*
 * Static Cloud ROM helpers. A system property tells whether the device takes ROM parts from the
 * cloud, and a stored flag marks the end of the PMS scan this app started. getComponents rebuilds
 * an extension's components from its firmware table rows; CloudRomManager takes the version ids it
 * downloads from them.
 */
package com.hihonor.android.tallavex.cloudrom.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.dbcache.FirmwaresTableOperator;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

import bean.UpgradeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud ROM helpers: whether the device takes apps from the cloud, what an extension is, and the
 * state of the PMS scan that installs the cloud ROM apps.
 */
public final class CloudRomUtils {
    private CloudRomUtils() {
    }

    /**
     * Marks the scan this app started as over; a later install-finish broadcast is then not
     * this app's.
     */
    public static void setPmsScanningFinish(boolean isFinish) {
        TallaVexLog.info("CLOUD_OUC", "setPmsScanningFinish " + isFinish);
        // Passing false does nothing; only true writes the flag, and it always writes false, so
        // the flag is never set here.
        if (isFinish) {
            BooleanTypeConfigEnum.PMS_SCANNING_BY_TALLAVEX.writeValue(false);
        }
    }

    /**
     * The device installs parts of its ROM (app bundles, languages, apps) from the cloud.
     */
    public static boolean isSupportCloudRom() {
        // An absent or unrecognised property value reads as false.
        return SystemProperties.getBoolean("ro.config.tallavex.cloud_rom", false);
    }

    /**
     * The app's name as the user knows it; the package name when it is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // Flags 0 asks for no extra data; a package the PackageManager cannot find falls back
            // to the package name itself.
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            return manager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static long getDownloadSize(CloudRomExtInfo extInfo) {
        return extInfo.getTotalBytes();
    }

    /**
     * The found cloud ROM components (package type 13) of the extension's package, from the
     * firmware table; empty when none is stored.
     */
    public static List<XmlManager.NewVersionInfoXml.Component> getComponents(CloudRomExtInfo extInfo) {
        // Only rows of package type "13" for this package are read. String.valueOf turns a null
        // package name into the text "null", so the query still runs and matches that text.
        List<UpgradeRecord> records = new FirmwaresTableOperator(TallaVexApplication.getInstance())
                .queryByCondition("package_name = ? AND fw_package_type = ?",
                        new String[] {String.valueOf(extInfo.getPackageName()), "13"}, null);
        List<XmlManager.NewVersionInfoXml.Component> components = new ArrayList<>();
        for (UpgradeRecord record : records) {
            // Each component gets only the version id, package type and sub-package type; its
            // other fields are left unset here.
            XmlManager.NewVersionInfoXml.Component component = new XmlManager.NewVersionInfoXml.Component();
            component.setVersionId(record.getVersionId());
            component.setPackageType(record.getPackageType());
            component.setSubPackageType(record.getSubPackageType());
            components.add(component);
        }
        return components;
    }
}
