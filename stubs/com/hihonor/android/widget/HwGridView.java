// Stand-in for the phone vendor's framework widget com.hihonor.android.widget.HwGridView (a grid
// view with the vendor's look): the platform GridView.
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HwGridView extends GridView {
    public HwGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
