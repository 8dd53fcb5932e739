package com.hihonor.characterupdateservice.install;

import androidx.annotation.NonNull;

import app.install.InstallFacade;
import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import model.UpdateInfo;

import java.util.List;

/**
 * Abstract base class for the install chain of responsibility.
 *
 * <p>Steps are linked via {@link #setNext(InstallStep)} and each runs on the
 * thread pool:
 * <ol>
 *   <li>If this step's number is below the install step recorded for the batch,
 *       its work is skipped.</li>
 *   <li>Otherwise the step number is stored for the components and
 *       {@link #performStep} is executed.</li>
 *   <li>A failed result is reported at once and the chain stops.</li>
 *   <li>Otherwise the next step runs; after the last step the result is reported to
 *       {@link com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback}.</li>
 * </ol>
 */
public abstract class InstallStep {

    /** Installer shared by the steps. */
    protected static InstallFacade installer = new InstallFacade();

    /**
     * Null marks the last step; runStep then reports the final result instead of handing on.
     */
    private InstallStep nextStep = null;

    /**
     * Outcome of a single install step.
     *
     * <ul>
     *   <li><b>code</b>: status code passed to the callback.</li>
     *   <li><b>subCode</b>: error code; {@code 0} means success, any other value failure.</li>
     *   <li><b>message</b>: error description passed to the callback on failure.</li>
     *   <li><b>detail</b>: extra information passed to the callback on success.</li>
     * </ul>
     */
    public static class StepResult {
        /** Status code. */
        protected int code;
        /** Error code. */
        protected int subCode;
        /**
         * Passed to the callback as the message of a failed result.
         */
        protected String message;
        /**
         * Only set after creation; success() and create() leave it null, so a success without
         * setDetail reports a null message.
         */
        private String detail;

        /**
         * Private so results are only built through success() or create().
         */
        private StepResult() {
        }

        /** Creates a success result — {@code code=0, subCode=0}. */
        public static StepResult success() {
            return create(0, 0, null);
        }

        /** Creates a result with the given code, subCode and message. */
        public static StepResult create(int code, int subCode, String message) {
            StepResult result = new StepResult();
            result.code = code;
            result.subCode = subCode;
            result.message = message;
            return result;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        @NonNull
        @Override
        public String toString() {
            return code + "|" + this.subCode + "|" + this.message + "|" + detail;
        }
    }

    /**
     * Returns the number of this step. Steps run in increasing order (10, 50, 60, 70, 80).
     */
    protected abstract int getPriority();

    /**
     * Performs the actual step work (e.g. download-check, unzip, merge, verify,
     * install). Runs on the calling thread.
     *
     * <p>A {@code subCode} of 0 in the returned {@link StepResult} means success;
     * any other value is failure.
     */
    protected abstract StepResult performStep(UpdateInfo installUpdateInfo,
        InstallCallback callback);

    /**
     * Returns the install step recorded for the batch's first component, or 0 for an empty batch.
     */
    private int getRequiredStep(List<BetaVersionInfo> componentList) {
        // Only the first component's recorded step is read; the whole batch is assumed to share
        // one resume point.
        if (SystemInfoUtils.isListNotEmpty(componentList)) {
            return componentList.get(0).getInstallStep();
        }

        return 0;
    }

    /**
     * Reports the final result of the chain.
     *
     * <p>A failed result sets the components' state to 302 and forwards the step's
     * code, subCode and message. Otherwise the state is set to 301 and success is
     * reported with the result's detail.
     */
    private void reportFailure(List<BetaVersionInfo> componentList, StepResult result,
        InstallCallback callback) {
        // A null result counts as success: it happens when every step from the resume point on was
        // skipped, or the last step was skipped.
        if (result != null && result.subCode != 0) {
            CharacterDbHelper.updateVersionState(componentList, 302);
            callback.onResult(result.code, result.subCode, result.message);
        } else {
            CharacterDbHelper.updateVersionState(componentList, 301);
            // Guards against a null result only; a non-null result without detail still passes
            // null.
            String detail = result == null ? "" : result.getDetail();
            callback.onResult(0, 0, detail);
        }
    }

    private void runStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();

        StepResult stepResult = null;
        // Resume point: steps numbered below it are skipped, so an interrupted batch restarts at
        // the recorded step, not before it.
        int requiredStep = getRequiredStep(componentList);
        int priority = getPriority();
        // Equal counts as not done, so the recorded step itself runs again.
        if (priority >= requiredStep) {
            // Stored before performStep so a crash mid-step resumes at this step rather than past
            // it.
            DorreNoUtils.updateInstallStep(componentList, priority);
            stepResult = performStep(installUpdateInfo, callback);
        }

        // A null result means the step was skipped; the chain moves on without logging or checking
        // it.
        if (stepResult != null) {
            LogUtil.logInfo("Character_OUC", "doInstallAction, " + priority + ":"
                + stepResult);
            if (stepResult.subCode != 0) {
                reportFailure(componentList, stepResult, callback);
                // Stops here so a failure is reported once and later steps never run.
                return;
            }
        }

        if (nextStep != null) {
            // Each hop goes back through the thread pool, so consecutive steps may run on
            // different worker threads.
            nextStep.executeAsync(installUpdateInfo, callback);
        } else {
            // Reached after the last step, whether or not it ran; stepResult is null if it was
            // skipped.
            reportFailure(componentList, stepResult, callback);
        }
    }

    /**
     * Submits this step to the thread pool for async execution.
     *
     * @param installUpdateInfo batch of components to install
     * @param callback          progress/result callback
     */
    protected void executeAsync(UpdateInfo installUpdateInfo, InstallCallback callback) {
        ThreadPoolManager.getInstance().execute(() -> {
            runStep(installUpdateInfo, callback);
        });
    }

    /**
     * Sets the next step in the install chain.
     *
     * @return the step passed in, to enable fluent chaining
     */
    protected InstallStep setNext(InstallStep nextStep) {
        this.nextStep = nextStep;
        // Returns the argument, not this, so chained setNext calls append further down the list.
        return nextStep;
    }
}
