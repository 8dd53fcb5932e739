// Stand-in for the UI kit's pager adapter (com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter),
// which the tree holds under no name: the androidx PagerAdapter.
package com.hihonor.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

/** Stand-in for the UI kit's pager adapter. */
public abstract class HwPagerAdapter extends PagerAdapter {
}
