// Stand-in for the phone vendor's framework extension com.hihonor.android.os.UserHandleEx:
// the user of this process, from the framework's UserHandle.
package com.hihonor.android.os;

import android.os.UserHandle;

public final class UserHandleEx {
    private UserHandleEx() {
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }
}
