package com.hihonor.basemodule.threadpool;

/**
 * 字符串结果回调
 */
public interface StringCallback {
    /**
     * 结果返回
     *
     * @param td 表达式
     */
    void onResult(String td);
}
