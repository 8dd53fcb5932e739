package com.hihonor.basemodule.threadpool;

/**
 * 条件接口
 */
public interface Condition {
    /**
     * 条件测试
     *
     * @return Boolean
     */
    boolean test();
}
