/*
 * Base class for a chain of conditions. Each subclass supplies isSatisfied and getName, and the
 * next field points to the following link. checkAll walks the chain on the caller's thread and
 * returns a boolean. checkAsync runs each link as a separate thread-pool task and reports once
 * through the callback. Both stop at the first link whose condition fails, so later links are
 * never evaluated.
 */
package com.hihonor.basemodule.checker;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * @Description: 条件检测允许子类添加最终的条件判断，比较好用于连续条件判定
 */
public abstract class ConditionChecker {
    /**
     * Following link in the chain; null marks the tail, whose success ends the walk with a passing
     * result.
     */
    private ConditionChecker next;

    /**
     * 执行当前条件和下一个条件(递归)
     */
    private void checkThenNext(CheckCallback callback) {
        // 当前条件判定失败，停止检查
        if (!isSatisfied()) {
            if (callback != null) {
                // The failing checker itself is passed back so the caller can tell which condition
                // stopped the chain, for example through getName.
                callback.onResult(false, this);
            }
            return;
        }

        // 通过当前条件，继续检测下一个条件
        if (next != null) {
            // Each further link is submitted as a new pool task rather than called directly. The
            // callback therefore fires exactly once, from whichever task ends the walk.
            next.checkAsync(callback);
        } else if (callback != null) {
            callback.onResult(true, null);
        }
    }

    /**
     * 异步执行链式检测
     * 
     * @param callback 回调接口，返回检测结果及未通过的检测环节
     */
    public void checkAsync(CheckCallback callback) {
        // isSatisfied for this link runs on a pool thread, not on the caller's thread.
        ThreadPoolManager.getInstance().execute(() -> checkThenNext(callback));
    }

    /**
     * 设置下一个检测环节
     */
    public ConditionChecker setNext(ConditionChecker nextChecker) {
        this.next = nextChecker;
        // Returns the checker it was given, so links can be chained as a.setNext(b).setNext(c).
        return next;
    }

    /**
     * 开始链式检测
     * 
     * @return true 如果所有条件都满足, false 任意一个条件不满足
     */
    public boolean checkAll() {
        if (!isSatisfied()) {
            return false;
        }
        // The recursion goes one level deeper per passing link, so its depth equals the chain
        // length when every condition holds.
        return next != null ? next.checkAll() : true;
    }

    /**
     * 当前条件是否满足
     * 
     * @return true 条件满足，false 条件不满足
     */
    protected abstract boolean isSatisfied();

    /**
     * 获取当前检测条件名称
     * 
     * @return name
     */
    public abstract String getName();
}
