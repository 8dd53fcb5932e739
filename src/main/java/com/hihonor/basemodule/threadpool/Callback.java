package com.hihonor.basemodule.threadpool;

/**
 * 结果回调
 *
 * @param <T> 任务返回值类型
 */
public interface Callback<T> {
    /**
     * 执行结果通知
     *
     * @param t 通知对象
     */
    void onResult(T t);
}
