/*
 * Builds the fixed install chain: download check, unzip, diff merge, signature verify, then
 * install request, each linked to the next.
 */
package com.hihonor.pluginupdateservice.install;

import com.hihonor.pluginupdateservice.install.steps.DiffMergeStep;
import com.hihonor.pluginupdateservice.install.steps.DownloadCheckStep;
import com.hihonor.pluginupdateservice.install.steps.InstallRequestStep;
import com.hihonor.pluginupdateservice.install.steps.SignatureVerifyStep;
import com.hihonor.pluginupdateservice.install.steps.UnzipStep;

public class PluginInstallPipeline {

    /**
     * Receives both the intermediate progress statuses that steps send and the single final result
     * from the last step that runs.
     */
    public interface InstallCallback {

        void onProgress(int status, int errorCode, String message);
    }

    public static PluginInstallStep buildChain() {
        PluginInstallStep head = new DownloadCheckStep();
        // setNextStep returns its argument, so each chained call links the new step after the
        // previous one rather than after head.
        head.setNextStep(new UnzipStep())
                .setNextStep(new DiffMergeStep())
                .setNextStep(new SignatureVerifyStep())
                .setNextStep(new InstallRequestStep());

        return head;
    }
}
