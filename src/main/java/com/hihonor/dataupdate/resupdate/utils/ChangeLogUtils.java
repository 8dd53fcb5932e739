/*
 * Gathers change-log text for resource versions from two sources. Versions whose XML change log
 * exists in the app files are parsed locally, and the rest are requested from the update service
 * by their local version ids. Both paths start from ResUpdateUtils.getResInfoList and skip
 * versions whose change log is not marked available; which path a version takes depends on whether
 * its XML file exists. Parsed sections are then applied to a UI bean, which takes the module name
 * and the joined feature text.
 */
package com.hihonor.dataupdate.resupdate.utils;

import android.os.RemoteException;
import android.text.TextUtils;

import app.resource.ui.ResourceItemUiBean;
import app.version3.VersionDetail;

import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.ChangeLogFinishListener;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.callback.ChangeLogCallback;
import com.hihonor.dataupdate.param.DataUpdateChangeLogResultInfo;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取ChangeLog工具类
 */
public final class ChangeLogUtils {
    private static final String TAG = "RES_OUC";

    private static final String XML_SUFFIX = ".xml";

    private ChangeLogUtils() {
    }

    /**
     * 获取无xml分包的moduleName列表
     *
     * @return 无xml分包的moduleName列表
     */
    public static List<String> getNonXmlModuleNames() {
        // Collects local version ids, not version ids, for available change logs that have no XML
        // file yet. These are what fetchChangeLogs sends to the service.
        List<String> moduleNames = new ArrayList<>();
        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        for (VersionDetail detail : resInfoList) {
            if (!detail.isChangeLogAvailable()) {
                continue;
            }
            String versionId = detail.getVersionId();
            if (VendorFileUtils.existsXmlInAppFiles(versionId)) {
                continue;
            }
            moduleNames.add(detail.getLocalVersionId());
        }
        return moduleNames;
    }

    public static List<ChangeLogDetail.Section> getXmlChangeLogs() {
        List<ChangeLogDetail.Section> languagesList= new ArrayList<>();
        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        ChangeLogDetail.Section language;

        for (VersionDetail detail : resInfoList) {
            if (!detail.isChangeLogAvailable()) {
                continue;
            }
            String versionId = detail.getVersionId();
            if (VendorFileUtils.existsXmlInAppFiles(versionId)) {
                String xmlName = detail.getVersionId() + XML_SUFFIX;
                language = FeatureChangeLogParser.getFeatureChangeLogLanguage(UpdateServiceHelper.getApplication(),
                        xmlName);
                // Sections that fail to parse or have no modules are dropped.
                if (language == null
                    || !SystemInfoUtils.isListNotEmpty(language.getModules()) ) {
                    continue;
                }
                languagesList.add(language);
            }
        }
        return languagesList;
    }

    /**
     * The listener is called at once when there is nothing to fetch or no client is available.
     * Otherwise it runs when the service answers. The returned results are not read here, and
     * unbinding is scheduled only when a listener was given.
     */
    public static void fetchChangeLogs(ChangeLogFinishListener finishListener) {
        List<String> moduleNames = getNonXmlModuleNames();
        if (moduleNames.isEmpty()) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        DataUpdateClient client = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (client == null) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        client.getChangeLog(moduleNames, null, new ChangeLogCallback.Stub() {
            @Override
            public void onChangeLogResult(List<DataUpdateChangeLogResultInfo> changeLogResults) {
                if (finishListener != null) {
                    finishListener.onFinish();
                    DataUpdateClient.scheduleUnbind();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                return 0;
            }
        });
    }

    /**
     * Applies every non-null module in order. Because each call overwrites the bean's name and
     * text, the last module that qualifies decides the final values.
     */
    public static void applyChangeLog(ResourceItemUiBean itemBean, ChangeLogDetail.Section language) {
        if (language == null ) {
            LogUtil.logInfo(TAG, "language is null ");
            return;
        }
        List<FeatureModule> tmpFeatureList = language.getModules();
        if (tmpFeatureList == null || tmpFeatureList.isEmpty()) {
            LogUtil.logInfo(TAG, "tmpFeatureList is null ");
            return;
        }

        int size = tmpFeatureList.size();

        for (int j = 0; j < size; j++) {
            FeatureModule featureModule = tmpFeatureList.get(j);
            if (featureModule != null) {
                applyFeatureModule(featureModule, itemBean);
            }
        }
    }

    /**
     * Modules of type end and modules without a name are skipped. Feature contents are joined with
     * no separator; for example, features x and y give the changelog xy, with the module's name as
     * the bean's model name.
     */
    private static void applyFeatureModule(FeatureModule featureModule, ResourceItemUiBean itemBean) {
        if (itemBean == null) {
            return;
        }
        String moduleType = featureModule.getFeatureModuleType();
        if ("end".equals(moduleType)) {
            return;
        }
        String moduleName = featureModule.getModule();
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        LogUtil.logDebug(TAG, "feature module is not empty :" + moduleName
                + " type= " + moduleType);
        StringBuffer sb = new StringBuffer(0);
        List<Feature> tmpList = featureModule.getFeatureList();
        for (Feature feature : tmpList) {
            if (feature != null) {
                sb.append(feature.getContent());
            }
        }
        itemBean.setModelName(moduleName);
        itemBean.setChangelog(sb.toString());
    }

    /**
     * Parses the task's own XML only when that file exists; otherwise the task is left unchanged.
     */
    public static void applyChangeLogForTask(ResourceItemUiBean task) {
        if (task == null) {
            return;
        }

        if (VendorFileUtils.existsXmlInAppFiles(task.getVersionId())) {
            String xmlName = task.getVersionId() + ".xml";
            applyChangeLog(task, FeatureChangeLogParser.getFeatureChangeLogLanguage(UpdateServiceHelper.getApplication(),
                    xmlName));
        }
    }
}
