/*
 * Plain holder for a plugin check reply: a status code, an error message, a polling cycle, a list
 * of base plugin entries and a list of detailed entries. Setters only store values and nothing
 * checks them, so either list may be null. @Keep protects the class from removal or renaming by
 * shrinking.
 */
package com.hihonor.tallavex.plugin.check.model;

import androidx.annotation.Keep;

import com.hihonor.tallavex.plugin.check.model.entity.PluginBaseInfo;
import com.hihonor.tallavex.plugin.check.model.entity.PluginDetailInfo;

import java.util.List;

@Keep
public class Response {

    private int status;
    private String errMsg;
    /**
     * Stored as given, with no unit or range applied here.
     */
    private int autoPollingCycle;
    private List<PluginBaseInfo> pluginBaseInfoList;
    private List<PluginDetailInfo> pluginInfoList;

    public int getAutoPollingCycle() {
        return autoPollingCycle;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<PluginBaseInfo> getPluginBaseInfoList() {
        return pluginBaseInfoList;
    }

    public List<PluginDetailInfo> getPluginInfoList() {
        return pluginInfoList;
    }

    public int getStatus() {
        return status;
    }

    public void setAutoPollingCycle(int autoPollingCycle) {
        this.autoPollingCycle = autoPollingCycle;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setPluginBaseInfoList(List<PluginBaseInfo> pluginBaseInfoList) {
        this.pluginBaseInfoList = pluginBaseInfoList;
    }

    public void setPluginInfoList(List<PluginDetailInfo> pluginInfoList) {
        this.pluginInfoList = pluginInfoList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
