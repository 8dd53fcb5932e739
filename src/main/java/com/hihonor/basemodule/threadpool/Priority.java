package com.hihonor.basemodule.threadpool;

/**
 * 任务优先级
 */
public enum Priority {
    /**
     * 普通类型任务
     */
    NORMAL,

    /**
     * 后台类型任务
     */
    BACKGROUND
}
