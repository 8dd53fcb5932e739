package com.dorbebex.vieweffect.hnfusioneffect;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Hosts a single NaviPointEffect that draws dots through a runtime shader applied as this view's
 * render effect, and forwards the public dot API to it.
 */
public class HnFusionView extends FrameLayout {
    private static final String TAG = "HnFusionView";

    private PointEffect mNaviPointEffect;

    public HnFusionView(Context context) {
        this(context, null);
    }

    public HnFusionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnFusionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts its frame loop at once, so frames are invalidated even before the view becomes
        // visible.
        mNaviPointEffect = new NaviPointEffect(this);
    }

    /**
     * Sets the animation coefficient to zero; recoverMinorBallAnimation derives it again from the
     * current radii.
     */
    public void closeMinorBallAnimation() {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.closeMinorBallAnimation();
        }
    }

    /**
     * create a dot
     *
     * @param x            offset of the point relative to the parent layout
     * @param y            offset of the point relative to the parent layout
     * @param radius       of the point
     * @param mainRadius   unused
     * @param mAudioDevice the tag of the point
     * @return index of the created point, or -1 on failure
     */
    public int createDot(float x, float y, float radius, float mainRadius, String mAudioDevice) {
        if (mNaviPointEffect != null) {
            return mNaviPointEffect.createDot(x, y, radius, mainRadius, mAudioDevice);
        }
        // -1 matches the effect's own failure value, so callers see one failure code.
        return -1;
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs after the children draw on every frame, since the effect's frame callback keeps
        // invalidating; the shader is created lazily on the first call.
        mNaviPointEffect.draw();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // GONE stops the frame callback; INVISIBLE leaves it running. VISIBLE posts it again, and
        // repeated VISIBLE calls do nothing extra because start returns early while running.
        if (visibility == View.GONE) {
            if (mNaviPointEffect != null) {
                mNaviPointEffect.cancel();
            }
        } else if (visibility == View.VISIBLE) {
            if (mNaviPointEffect != null) {
                mNaviPointEffect.start();
            }
        }
    }

    public void recoverMinorBallAnimation() {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.recoverMinorBallAnimation();
        }
    }

    public void removeAllBall() {
        // Child views are cleared together with the dot data so both empty at the same time.
        this.removeAllViews();
        if (mNaviPointEffect != null) {
            mNaviPointEffect.removeAllBall();
        }
    }

    /**
     * remove a point
     *
     * @param index The index of the point to be deleted
     */
    public boolean removeMinorBall(int index) {
        // The index is a value returned by createDot: 0 to 19 for unselected dots, 20 and above
        // for selected ones.
        if (mNaviPointEffect != null) {
            return mNaviPointEffect.removeMinorBall(index);
        }
        return false;
    }

    /**
     * remove a point
     *
     * @param mAudioDevice The tag of the point to be deleted
     */
    public boolean removeMinorBall(String mAudioDevice) {
        // Removal reindexes the remaining dots, so indices held by callers may now point at
        // different dots.
        if (mNaviPointEffect != null) {
            return mNaviPointEffect.removeMinorBall(mAudioDevice);
        }
        return false;
    }


    /**
     * set color and radius of the selected dots
     * <p>
     * eg1. if there is only one selected dot, setSelectedColor(Color.RED, 10.0f), the color of that dot will be red.
     * </p>
     * <p>
     * eg2. if there are two selected dots, setSelectedColor(Color.RED, 10.0f), the color of the two dots will be red,
     * and the radius is 10.0f.
     * </p>
     *
     * @param mSelectedColor color of the selected dot
     */
    public void setSelectedColor(int mSelectedColor, float mSelectedRadius) {
        // Applies to every existing selected dot and becomes the default for selected dots created
        // later.
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setSelectedColor(mSelectedColor, mSelectedRadius);
        }
    }

    /**
     * Does nothing if the tag is unknown or does not belong to a selected dot.
     */
    public void setSelectedColorByTag(int mSelectedColor, float selectedRadius, String mAudioDevice) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setSelectedColorByTag(mSelectedColor, selectedRadius, mAudioDevice);
        }
    }

    /**
     * The shader receives this as 1 for RTL and -1 for LTR.
     */
    public void setShouldRTL(boolean mShouldRtlLayout) {
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setShouldRTL(mShouldRtlLayout);
        }
    }

    // Set the non-selected dot color, the radius of the non-selected dot color
    public void setUnselectedColor(int mUnselectedColor, float unselectedRadius) {
        // Also sets the unselected radius, which the next unselected createDot overwrites with its
        // own radius.
        if (mNaviPointEffect != null) {
            mNaviPointEffect.setUnselectedColor(mUnselectedColor, unselectedRadius);
        }
    }

    /**
     * position of the point in the View
     *
     * @param x     offset of the point relative to the parent layout
     * @param y     offset of the point relative to the parent layout
     * @param index The index of the point to be updated
     * @return if the point is updated
     */
    public boolean updateMinorBallPosition(float x, float y, int index) {
        // Returns false for an index outside 0 to 21 or one with no dot.
        if (mNaviPointEffect != null) {
            return mNaviPointEffect.updateMinorBallPosition(x, y, index);
        }
        return false;
    }

    /**
     * position of the point in the View
     *
     * @param x            offset of the point relative to the parent layout
     * @param y            offset of the point relative to the parent layout
     * @param mAudioDevice The tag of the point to be updated
     * @return if the point is updated
     */
    public boolean updateMinorBallPosition(float x, float y, String mAudioDevice) {
        // The tag is resolved to its current index first; false if the tag is unknown.
        if (mNaviPointEffect != null) {
            return mNaviPointEffect.updateMinorBallPosition(x, y, mAudioDevice);
        }
        return false;
    }
}
