/*
 * Builds a fresh chain of install steps for one component run and defines the callback the steps
 * use for progress, result and end of run. Each step passes control to its successor, so the order
 * set here is the order of execution.
 */
package com.hihonor.dataupdate.action.install;

import com.hihonor.dataupdate.action.install.steps.AuthStep;
import com.hihonor.dataupdate.action.install.steps.MergeStep;
import com.hihonor.dataupdate.action.install.steps.PreInstallStep;
import com.hihonor.dataupdate.action.install.steps.PreloadNotifyStep;
import com.hihonor.dataupdate.action.install.steps.TargetCopyStep;
import com.hihonor.dataupdate.action.install.steps.UnzipStep;
import com.hihonor.dataupdate.action.install.steps.VerifySignStep;
import com.hihonor.dataupdate.action.install.steps.VerifyVersionStep;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;

/**
 * 安装步骤链工厂
 *
 */
public class InstallChainFactory {
    /**
     * 创建安装步骤责任链
     *
     * @return 责任链的第一个步骤
     */
    public static InstallStep createInstallChain() {
        // New step objects are made on every call because each step keeps its own progress and
        // canceled state, which chains must not share.
        InstallStep chain = new PreInstallStep();
        // setNextStep returns its argument, so each chained call links onto the step just added
        // rather than onto the head.
        chain.setNextStep(new AuthStep())
            .setNextStep(new VerifySignStep())
            .setNextStep(new VerifyVersionStep())
            .setNextStep(new UnzipStep())
            .setNextStep(new MergeStep())
            .setNextStep(new TargetCopyStep())
            .setNextStep(new PreloadNotifyStep());
        // The head is returned; callers start the run and cancel through it.
        return chain;
    }

    /**
     * 安装回调 接口
     *
     */
    public interface InstallCallback {
        /**
         * 安装进度
         *
         * @param progress 安装进度
         */
        void onProgress(int progress);

        /**
         * 安装结果
         *
         * @param result  结果
         * @param message 安装路径
         * @param code    错误码
         * @param detail  错误信息
         * @return resultInfo 数据更新结果
         */
        DataUpdateResultInfo onResult(boolean result, String message, int code, String detail);

        /**
         * 当前组件安装流程结束
         */
        void onComplete();
    }
}
