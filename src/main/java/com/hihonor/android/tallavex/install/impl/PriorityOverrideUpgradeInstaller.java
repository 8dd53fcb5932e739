/*
 * Inherits every base default and only sets priority 1000.
 */
package com.hihonor.android.tallavex.install.impl;

/**
 * 优先级覆盖升级流程执行器。
 */
public class PriorityOverrideUpgradeInstaller extends BaseUpgradeInstaller {
    @Override
    public int getPriority() {
        return 1000;
    }
}
