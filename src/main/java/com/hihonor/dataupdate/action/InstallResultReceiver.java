/*
 * Reports the outcome of one temporary install to StatusReporter. It looks up the component by
 * resultInfo.versionId and reports module success, or module failure with the error message
 * prefixed by "1007:".
 */
package com.hihonor.dataupdate.action;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;

import java.util.ArrayList;
import java.util.List;

import app.update.report.StatusReporter;

/**
 * 临时安装结果接受类
 *
 */
public class InstallResultReceiver {

    /**
     * 处理临时安装结果
     *
     * @param resultInfo resultInfo
     */
    public void handleResult(DataUpdateResultInfo resultInfo) {
        if (resultInfo == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(resultInfo.versionId);
        // Returns without reporting when the query returns no row for the id.
        List<NewVersionComponent> components = VersionDao.queryByVersionIds(ids);
        if (components.isEmpty()) {
            return;
        }
        // Only the first returned row is reported, even if the query returns more.
        NewVersionComponent component = components.get(0);
        if (resultInfo.result) {
            StatusReporter.reportModuleSuccess(component);
        } else {
            StatusReporter.reportModuleFailed(component, "1007:" + resultInfo.errorMessage);
        }
    }
}
