/*
 * Classifies a dialog type code by integer division by 100, so the hundreds digit picks the
 * category.
 */
package app.ui.dialog;

/**
 * Sorts the dialog type codes handed to AlertDialogWrapper into their categories. Each category
 * owns one block of a hundred codes: optimization updates below 100 (2..27), settings 1xx,
 * download 2xx, install 3xx and para updates 4xx (401..422, see DialogConstant).
 */
public final class DialogTypeChecker {
    private static final int BLOCK = 100;

    private DialogTypeChecker() {
    }

    public static boolean isOptimizationType(int dialogType) {
        // Zero and negative codes match no category. Here the range check excludes them, and in
        // the others, for example, -150 / 100 is -1 in Java.
        return dialogType > 0 && dialogType < BLOCK;
    }

    public static boolean isSettingsType(int dialogType) {
        return dialogType / BLOCK == 1;
    }

    public static boolean isDownloadType(int dialogType) {
        return dialogType / BLOCK == 2;
    }

    public static boolean isInstallType(int dialogType) {
        // For example, 305 / 100 is 3, so 305 is an install type. So is 399, since the checks test
        // only the block, not the listed ranges.
        return dialogType / BLOCK == 3;
    }

    public static boolean isParaType(int dialogType) {
        return dialogType / BLOCK == 4;
    }
}
