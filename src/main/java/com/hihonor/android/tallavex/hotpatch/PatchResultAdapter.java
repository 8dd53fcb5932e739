/*
 * Base for result listeners with empty callbacks, so subclasses override only what they use.
 */
package com.hihonor.android.tallavex.hotpatch;

public abstract class PatchResultAdapter {

    /**
     * 升级安装完成后回调
     *
     * @param installResult 更新安装完成后回调，对应的返回值
     */
    public void onProgress(final int installResult) {
    }

    public void onFinish() {
    }
}
