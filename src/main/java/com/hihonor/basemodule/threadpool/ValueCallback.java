package com.hihonor.basemodule.threadpool;

/**
 * 结果回调
 *
 * @param <T> 结果回调类型
 */
public interface ValueCallback<T> {
    /**
     * 结果返回
     *
     * @param td  请求值
     */
    void onResult(T td);
}
