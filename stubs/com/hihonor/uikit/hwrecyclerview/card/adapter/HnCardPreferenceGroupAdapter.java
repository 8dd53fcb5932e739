// Stand-in for the UI kit's card preference adapter
// (com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter), which the tree holds
// under no name: the androidx preference adapter.
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.annotation.SuppressLint;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;

/** Stand-in for the UI kit's card preference adapter. */
@SuppressLint("RestrictedApi")
public class HnCardPreferenceGroupAdapter extends PreferenceGroupAdapter {
    public HnCardPreferenceGroupAdapter(PreferenceGroup group) {
        super(group);
    }
}
