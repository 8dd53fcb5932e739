// Stand-in for the phone vendor's fold-screen manager com.hihonor.android.fsm.FoldScreenManagerEx:
// this device has no fold screen (type 0).
package com.hihonor.android.fsm;

public final class FoldScreenManagerEx {
    private FoldScreenManagerEx() {
    }

    public static int getFoldScreenType() {
        return 0;
    }
}
