package com.hihonor.android.tallavex.install.impl;

/**
 * 按钮点击回调接口。
 */
public interface OnClickCallback {
    /**
     * 执行点击动作。
     */
    void onClick();
}
