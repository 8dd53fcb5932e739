// Stand-in for the UI kit's top bar container (com.hihonor.uikit.hnblurbasepattern.widget.HnBlurTopContainer),
// which the tree holds under no name: a plain frame over the top of the content.
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the UI kit's top bar container. */
public class HnBlurTopContainer extends FrameLayout {
    public HnBlurTopContainer(Context context) {
        super(context);
    }

    public HnBlurTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
