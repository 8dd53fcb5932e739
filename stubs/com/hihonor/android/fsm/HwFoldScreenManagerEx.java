// Stand-in for the phone vendor's fold-screen manager com.hihonor.android.fsm.HwFoldScreenManagerEx:
// this device has no fold screen, so the display mode is always 1 (full screen).
package com.hihonor.android.fsm;

public final class HwFoldScreenManagerEx {
    private HwFoldScreenManagerEx() {
    }

    public static int getDisplayMode() {
        return 1;
    }
}
