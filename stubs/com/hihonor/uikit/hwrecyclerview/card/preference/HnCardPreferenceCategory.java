// Stand-in for the UI kit's card preference (com.hihonor.uikit.hwrecyclerview.card.preference.HnCardPreferenceCategory),
// which the tree holds under no name: the plain androidx preference.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's card preference. */
public class HnCardPreferenceCategory extends androidx.preference.PreferenceCategory {
    public HnCardPreferenceCategory(Context context) {
        super(context);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
