/*
 * Result of a check that pairs a status value and a ComponentResultBase payload, both fixed at
 * construction, with a code and an enabled flag that stay settable afterwards.
 */
package com.hihonor.android.tallavex.check.model.result;

import com.hihonor.android.tallavex.protocol.XmlManager;

public class CheckResult {
    protected int state = 0;

    private int status;

    private boolean enabled;

    private ComponentResultBase info;

    /**
     * The initializer runs before either constructor body. The int-code constructor overwrites it,
     * while the boolean constructor leaves the system-error status from XmlManager in place; for
     * example, new CheckResult(1, true, info) reports that code.
     */
    private int code = XmlManager.NewVersionInfoXml.getStatusSystemError();

    /**
     * enabled keeps its default false here.
     */
    public CheckResult(int result, int code, ComponentResultBase info) {
        this.code = code;
        status = result;
        this.info = info;
    }

    public CheckResult(int result, boolean enabled, ComponentResultBase info) {
        this.status = result;
        this.enabled = enabled;
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public ComponentResultBase getInfo() {
        return info;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
