package com.hihonor.basemodule.changelog;

/**
 * ChangeLogListener
 *
 */
public interface ChangeLogListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * 进度
     */
    void onProgress();

    /**
     * 完成
     */
    void onFinish();
}
