/*
 * Adapts a DialogCondition to the launcher-dialog interface, reporting whether any of its checks
 * showed a dialog.
 */
package dialog2;

import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialog;

/**
 * Launcher dialog whose content is chosen by a {@link DialogCondition}: the first of its checks
 * that shows a dialog wins.
 */
public class ConditionalLauncherDialog implements LauncherDialog {
    private final DialogCondition condition;

    public ConditionalLauncherDialog(DialogCondition condition) {
        this.condition = condition;
    }

    @Override
    public boolean show() {
        if (condition == null) {
            return false;
        }
        // The || chain short-circuits. If isReady returns true, isDismissed and shouldShow are
        // never called, which keeps the order the condition relies on.
        return condition.isReady() || condition.isDismissed() || condition.shouldShow();
    }
}
