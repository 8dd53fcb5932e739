/*
 * Base for progress listeners; both callbacks are empty, so subclasses override only what they
 * need.
 */
package com.hihonor.android.tallavex.hotpatch;

public abstract class PatchProgressAdapter {
    /**
     * 更新进度回调
     *
     * @param progress 当前进度
     */
    public void onProgress(final int progress) {
    }

    /**
     * 更新完成回调
     */
    public void onFinish() {
    }
}
