// Stand-in for the UI kit's edit text (com.hihonor.uikit.hwedittext.widget.HwEditText), which the tree holds under no name:
// a plain android.widget.EditText so the screens that use it lay out and run.
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's edit text. */
public class HwEditText extends android.widget.EditText {
    public HwEditText(Context context) {
        super(context);
    }

    public HwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
