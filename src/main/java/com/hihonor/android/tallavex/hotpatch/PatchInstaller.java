package com.hihonor.android.tallavex.hotpatch;

import android.os.Handler;

/**
 * Contract each patch type's installer follows, driven by HotPatchManager.
 */
public interface PatchInstaller {
    /**
     * 安装方法
     */
    void startInstall(Handler handler);

    /**
     * 恢复方法
     */
    void resume(Handler handler);

    /**
     * 设置结果回调
     *
     * @param handler 安装结果回调
     */
    void setHandler(Handler handler);

    /**
     * 获取当前服务状态
     *
     * @return 当前服务状态
     */
    int getStatus();

    /**
     * 不再使用本安装服务，释放对应的资源
     */
    void release();

}
