// Stand-in for the UI kit's blur page pattern (com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern),
// which the tree holds under no name: a frame with the page content below a top and a bottom bar
// container. This stand-in cannot blur, so it reports blur as off and the bars keep solid colours.
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/** Stand-in for the UI kit's blur page pattern. */
public class HnBlurBasePattern extends FrameLayout {
    private final boolean[] avoid = {true, true, true, true};

    private View content;

    public HnBlurBasePattern(Context context) {
        super(context);
    }

    public HnBlurBasePattern(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View bottom = getBottomContainer();
        if (bottom instanceof HnBlurBottomContainer) {
            ((HnBlurBottomContainer) bottom).setBlurControllers(new HnBlurController(), null);
        }
    }

    /** Inflates the page content below the bar containers. */
    public void setContentView(int layoutId) {
        if (content != null) {
            removeView(content);
        }
        content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    View getTopContainer() {
        return findChild(HnBlurTopContainer.class);
    }

    View getBottomContainer() {
        return findChild(HnBlurBottomContainer.class);
    }

    private View findChild(Class<?> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setTopOriginalBackground(Drawable drawable) {
        View top = getTopContainer();
        if (top != null) {
            top.setBackground(drawable);
        }
    }

    public void setBottomOriginalBackground(Drawable drawable) {
        View bottom = getBottomContainer();
        if (bottom != null) {
            bottom.setBackground(drawable);
        }
    }

    /** Blur is not available here: the bottom bar stays solid. */
    public void setBottomBlurEnabled(boolean enabled) {
    }

    /** Reports the blur state at once: off for both bars. */
    public void setBlurCallBack(HnBlurCallBack callBack) {
        if (callBack != null) {
            callBack.topBlurDisabled();
            callBack.bottomBlurDisabled();
        }
    }

    /** Which system bars (left, top, right, bottom) the page keeps clear of. */
    public void setNeedAvoid(boolean left, boolean top, boolean right, boolean bottom) {
        avoid[0] = left;
        avoid[1] = top;
        avoid[2] = right;
        avoid[3] = bottom;
    }

    /** Pads the page so it keeps clear of the system bars chosen by setNeedAvoid. */
    public void computeAroundPadding(WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        setPadding(avoid[0] ? bars.left : 0, avoid[1] ? bars.top : 0,
                avoid[2] ? bars.right : 0, avoid[3] ? bars.bottom : 0);
    }
}
