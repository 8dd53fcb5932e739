// Stand-in for the UI kit's image view (com.hihonor.uikit.hwimageview.widget.HwImageView), which the tree holds under no name:
// a plain android.widget.ImageView so the screens that use it lay out and run.
package com.hihonor.uikit.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's image view. */
public class HwImageView extends android.widget.ImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The widget's class name, as the kit reports it. */
    public String getHonorWidgetName() {
        return HwImageView.class.getName();
    }
}
