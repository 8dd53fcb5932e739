// Stand-in for the UI kit's card preference (com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreference),
// which the tree holds under no name: the plain androidx preference.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's card preference. */
public class HnCardPreference extends androidx.preference.Preference {
    public HnCardPreference(Context context) {
        super(context);
    }

    public HnCardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
