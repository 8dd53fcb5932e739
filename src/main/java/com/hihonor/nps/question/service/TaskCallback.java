/*
 * Signals that a background task has finished, which lets SurveyCommitService count down its
 * active tasks.
 */
package com.hihonor.nps.question.service;

/**
 * 后台服务任务完成回调
 */
public interface TaskCallback {
    void onTaskFinished();
}
