/*
 * Links a list of ConditionChecker objects into a chain and runs it, either asynchronously through
 * a callback or synchronously for a boolean. Both entry points treat an empty list as a failure
 * rather than as vacuously passing. Building the chain calls setNext on the listed checkers, so it
 * changes those objects.
 */
package com.hihonor.basemodule.checker;

import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.util.List;

public class CheckerChainUtils {
    /**
     * Each checker's next field is set to the one after it in list order, and the first element is
     * returned as the chain head. For example, [battery, network, space] becomes
     * battery→network→space.
     */
    private static ConditionChecker linkChain(List<ConditionChecker> checkers) {
        ConditionChecker head = null;
        ConditionChecker current = null;
        // 动态构建链式结构
        for (ConditionChecker checker : checkers) {
            if (head == null) {
                current = head = checker;
            } else {
                current = current.setNext(checker);
            }
        }
        return checkers.get(0);
    }

    /**
     * 运行条件检查链
     * 
     * @param checkers 条件检查器列表
     * @param callback 回调接口
     */
    public static void runChecks(List<ConditionChecker> checkers, CheckCallback callback) {
        // An empty list reports failure with a null failed checker, because there is no checker to
        // name.
        if (!SystemInfoUtils.isListNotEmpty(checkers)) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }

        // 启动链式检测
        linkChain(checkers).checkAsync(callback);
    }

    /**
     * 同步方式检测，执行当前条件和下一个条件(递归)
     * 
     * @param checkers 条件检查器列表
     * @return true 如果所有条件都满足, false 任意一个条件不满足
     */
    public static boolean passesAll(List<ConditionChecker> checkers) {
        // An empty list yields false, matching the asynchronous path.
        if (!SystemInfoUtils.isListNotEmpty(checkers)) {
            return false;
        }
        // 启动链式检测
        return linkChain(checkers).checkAll();
    }
}
