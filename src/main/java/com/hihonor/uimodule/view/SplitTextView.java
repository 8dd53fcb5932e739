/*
 * Horizontal row of two HwTextViews built in code, filled by setLeftText and setRightText.
 */
package com.hihonor.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

/**
 * One row of two texts: a label at the start and its value at the end (for example a version name
 * and its package size).
 */
public class SplitTextView extends LinearLayout {
    private final HwTextView leftText;

    private final HwTextView rightText;

    public SplitTextView(Context context) {
        this(context, null);
    }

    public SplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftText = new HwTextView(context);
        rightText = new HwTextView(context);
        rightText.setGravity(Gravity.END);
        // Width 0 with weight 1 gives the label all the space the value does not take, because the
        // value wraps its text first. For example, a 400 px row with a 120 px value leaves 280 px
        // for the label.
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }
}
