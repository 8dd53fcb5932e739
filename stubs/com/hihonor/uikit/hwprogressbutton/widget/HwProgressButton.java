// Stand-in for the UI kit's progress button (com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton),
// which the tree holds under no name: a horizontal progress bar with a centred percentage text on top.
package com.hihonor.uikit.hwprogressbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hihonor.uikit.hwtextview.widget.HwTextView;

/** Stand-in for the UI kit's progress button: a bar plus a percentage text. */
public class HwProgressButton extends FrameLayout {
    private static final int MAX = 100;

    private ProgressBar bar;

    private HwTextView percentage;

    private int step = 1;

    public HwProgressButton(Context context) {
        this(context, null);
    }

    public HwProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(MAX);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        percentage = new HwTextView(context);
        percentage.setGravity(Gravity.CENTER);
        addView(percentage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The text shown over the bar. */
    public HwTextView getPercentage() {
        return percentage;
    }

    /** Sets the step the bar moves by; 0 freezes it. */
    public void incrementProgressBy(int diff) {
        step = diff;
    }

    public void setProgress(int progress) {
        if (step != 0 || progress == 0) {
            bar.setProgress(Math.max(0, Math.min(MAX, progress)));
        }
    }

    /** Back to the idle state: empty bar, no text. */
    public void resetUpdate() {
        bar.setProgress(0);
        step = 1;
        percentage.setText("");
    }

    /** The text of the idle state. */
    public void setIdleText(String text) {
        percentage.setText(text);
    }
}
