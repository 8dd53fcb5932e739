/*
 * Holds the COTA part of an update check: an integer type and mode, vendor info, a component list
 * and an app list. The no-argument constructor starts with type 1, mode 0 and null references, and
 * the builder fills the rest in later through setters. Setting vendor info has a side effect: a
 * non-empty vendor COTA value starts an asynchronous distribute-id enable.
 */
package app.update.check2;

import android.text.TextUtils;

import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.newUtils.VendorCotaDistributeManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

import app.update.model4.VendorInfo;

/**
 * cota信息
 *
 */
public class CotaUpdateInfo {
    private int cotaType;

    private int cotaMode;

    // 运营商信息
    private VendorInfo cotaInfo;

    // 组件列表
    private List<ComponentInfo> components;

    private AppList appList;

    public CotaUpdateInfo() {
        this(1, 0, null, null, null);
    }

    public CotaUpdateInfo(int cotaType, int cotaMode, VendorInfo cotaInfo, List<ComponentInfo> components, AppList appList) {
        this.cotaType = cotaType;
        this.cotaMode = cotaMode;
        this.cotaInfo = cotaInfo;
        this.components = components;
        this.appList = appList;
    }

    public AppList getAppList() {
        return appList;
    }

    /**
     * 组件列表
     *
     * @return 空保护
     */
    public List<ComponentInfo> getComponents() {
        // A null list gives a fresh empty list on each call, so additions to that returned list
        // are not kept; only setComponents stores a list.
        if (components == null) {
            return new ArrayList<>();
        }
        return components;
    }

    public VendorInfo getCotaInfo() {
        return cotaInfo;
    }

    public int getCotaMode() {
        return cotaMode;
    }

    public int getCotaType() {
        return cotaType;
    }

    public void setAppList(AppList appList) {
        this.appList = appList;
    }

    public void setComponents(List<ComponentInfo> components) {
        this.components = components;
    }

    public void setCotaInfo(VendorInfo cotaInfo) {
        this.cotaInfo = cotaInfo;
        // A null vendor or an empty vendor COTA string skips the distribute call, but the field is
        // still assigned either way.
        if (cotaInfo != null && !TextUtils.isEmpty(cotaInfo.getVendorCota())) {
            OucLog.info("COTA_OUC", "setCotaInfo enableDistributeId");
            // A new manager is created on each call, so every call with a non-empty value starts
            // another enable request.
            new VendorCotaDistributeManager().enableDistributeIdAsync(cotaInfo.getVendorCota());
        }
    }

    public void setCotaMode(int cotaMode) {
        this.cotaMode = cotaMode;
    }

    public void setCotaType(int cotaType) {
        this.cotaType = cotaType;
    }
}
