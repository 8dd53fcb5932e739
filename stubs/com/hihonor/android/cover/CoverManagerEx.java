// Stand-in for the phone vendor's framework extension com.hihonor.android.cover.CoverManagerEx:
// the state of a tablet's smart cover. This device has no cover, which reads as open.
package com.hihonor.android.cover;

public class CoverManagerEx {
    public static boolean isCoverOpen() {
        return true;
    }
}
