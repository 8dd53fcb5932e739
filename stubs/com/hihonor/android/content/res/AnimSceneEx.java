// Stand-in for the phone vendor's framework extension com.hihonor.android.content.res.AnimSceneEx:
// the animation scene tables of the vendor's framework resources. This device has none, so every
// parameter is absent (null).
package com.hihonor.android.content.res;

import android.content.Context;

public final class AnimSceneEx {
    private AnimSceneEx() {
    }

    public static Object getParameter(Context context, String scene, String target, String animator,
            String parameter, int type) {
        return null;
    }
}
