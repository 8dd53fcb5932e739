/*
 * Builds a new install chain of seven linked steps, from pre-install through preload notification,
 * and defines the callback through which a chain reports progress, its result and its end.
 */
package com.hihonor.dataupdate.multi.install;

import com.hihonor.dataupdate.multi.install.steps.AuthStep;
import com.hihonor.dataupdate.multi.install.steps.CopyResourceStep;
import com.hihonor.dataupdate.multi.install.steps.PreInstallStep;
import com.hihonor.dataupdate.multi.install.steps.PreloadNotifyStep;
import com.hihonor.dataupdate.multi.install.steps.UnzipStep;
import com.hihonor.dataupdate.multi.install.steps.VerifySignatureStep;
import com.hihonor.dataupdate.multi.install.steps.VerifyVersionStep;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;

public class InstallStepFactory {
    /**
     * 创建安装的责任链
     */
    public static InstallStep buildChain() {
        // Each call creates new step objects, because a link keeps its own progress and cancel
        // flag, so one chain must never be shared between components.
        InstallStep firstStep = new PreInstallStep();
        // Each setNextStep returns the step it was given, so this order is the order in which the
        // steps run.
        firstStep.setNextStep(new AuthStep())
            .setNextStep(new VerifySignatureStep())
            .setNextStep(new VerifyVersionStep())
            .setNextStep(new UnzipStep())
            .setNextStep(new CopyResourceStep())
            .setNextStep(new PreloadNotifyStep());
        return firstStep;
    }

    /**
     * MultiInstallTask's implementation returns null from onResult until every chain has reported,
     * then returns the caller's result.
     */
    public interface InstallCallback {
        /**
         * 安装结束
         */
        void onFinish();

        /**
         * 安装过程回调
         * */
        void onProgress(int progress);

        /**
         * 安装结果回调
         */
        DataUpdateResultInfo onResult(boolean isSuccess,
            String path, int errorCode, String message);
    }
}
