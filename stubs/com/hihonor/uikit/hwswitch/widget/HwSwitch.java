// Stand-in for the UI kit's switch (com.hihonor.uikit.hwswitch.widget.HwSwitch), which the tree holds under no name:
// a plain android.widget.Switch so the screens that use it lay out and run.
package com.hihonor.uikit.hwswitch.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's switch. */
public class HwSwitch extends android.widget.Switch {
    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The widget's class name, as the kit reports it. */
    public String getHonorWidgetName() {
        return HwSwitch.class.getName();
    }
}
