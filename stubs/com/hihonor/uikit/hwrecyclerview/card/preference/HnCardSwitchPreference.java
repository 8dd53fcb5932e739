// Stand-in for the UI kit's card preference (com.hihonor.uikit.hwrecyclerview.card.preference.HnCardSwitchPreference),
// which the tree holds under no name: the plain androidx preference.
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's card preference. */
public class HnCardSwitchPreference extends androidx.preference.SwitchPreference {
    public HnCardSwitchPreference(Context context) {
        super(context);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
