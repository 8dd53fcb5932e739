// Stand-in for the UI kit's recycler view (com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView), which the tree holds under no name:
// a plain androidx.recyclerview.widget.RecyclerView so the screens that use it lay out and run.
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's recycler view. */
public class HwRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The widget's class name, as the kit reports it. */
    public String getHonorWidgetName() {
        return HwRecyclerView.class.getName();
    }
}
