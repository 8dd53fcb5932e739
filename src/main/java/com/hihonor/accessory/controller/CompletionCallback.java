package com.hihonor.accessory.controller;

/**
 * Accessory工作流程结束回调
 */
public interface CompletionCallback {
    /**
     * 结束
     */
    void onFinished();
}
