package com.hihonor.characterupdateservice.install;

import com.hihonor.characterupdateservice.install.steps.DiffMergeStep;
import com.hihonor.characterupdateservice.install.steps.DownloadCheckStep;
import com.hihonor.characterupdateservice.install.steps.PmsInstallStep;
import com.hihonor.characterupdateservice.install.steps.UnzipStep;
import com.hihonor.characterupdateservice.install.steps.VerifySha256Step;

/**
 * Factory for the install chain of responsibility.
 *
 * <p>Constructs the chain in step order:
 * <pre>
 *   DownloadCheckStep(10) -> UnzipStep(50) -> DiffMergeStep(60)
 *     -> VerifySha256Step(70) -> PmsInstallStep(80)
 * </pre>
 */
public class InstallStepChain {

    /**
     * Callback interface for install progress and results.
     *
     * <ul>
     *   <li>{@code code} — status code; positive values report progress.</li>
     *   <li>{@code subCode} — error code; {@code 0} means success.</li>
     *   <li>{@code message} — description or detail text.</li>
     * </ul>
     */
    public interface InstallCallback {
        /**
         * Called on install progress and with the final result.
         *
         * @param code     status code
         * @param subCode  error code ({@code 0} = success)
         * @param message  description or detail text
         */
        void onResult(int code, int subCode, String message);
    }

    /**
     * Creates and links the install step chain.
     *
     * @return the root of the chain ({@link DownloadCheckStep})
     */
    public static InstallStep createInstallChain() {
        // Chain in step order: 10 -> 50 -> 60 -> 70 -> 80
        DownloadCheckStep root = new DownloadCheckStep();
        // Each setNext returns its argument, so this builds a straight chain; order here must
        // match the step numbers for resuming to work.
        root.setNext(
                new UnzipStep()).setNext(
                new DiffMergeStep()).setNext(
                new VerifySha256Step()).setNext(
                new PmsInstallStep());
        // Each call builds new step objects; steps keep no per-batch state besides the next link.
        return root;
    }
}
