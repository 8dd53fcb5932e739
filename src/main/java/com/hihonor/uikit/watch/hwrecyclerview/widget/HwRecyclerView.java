package com.hihonor.uikit.watch.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hwrecyclerview.widget.HwLinearSnapHelper;
import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;
import com.hihonor.uikit.watch.hwrecyclerview.R;
import com.hihonor.uikit.watch.hwunifiedinteract.widget.HwCompoundEventDetector;
import com.hihonor.uikit.watch.hwunifiedinteract.widget.HwKeyEventDetector;

/**
 * HwRecyclerView component provides a more flexible and efficient control
 * than ListView to display list or grid which can display a large set of data.
 * HwRecyclerView has separated the responsibility of display, organization and interaction
 * by offering separated role objects such as HwRecyclerView.Adapter, HwRecyclerView.LayoutManager,
 * HwRecyclerView.ItemAnimator, HwRecyclerView.ItemDecoration, HwRecyclerView.SnapHelper.
 * HwRecyclerView supports more options in arranging items, such as one column displays vertically,
 * multiple columns displays as grid, dynamic columns adapted to the container's content width.
 * And it can be easily supported for different styles of interaction, such as snap in or over scroll.
 *
 */
@SuppressWarnings("checkstyle:FileLength")
public class HwRecyclerView extends com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView {
    /**
     * Sentinel meaning no padding has been saved yet; Integer.MIN_VALUE cannot be a real padding
     * value.
     */
    private static final int UNSET_PADDING = Integer.MIN_VALUE;
    /**
     * Padding of half the view height minus half the item height places an item's centre on the
     * view's centre. Example: height 400, item 100 gives 200 - 50 = 150.
     */
    private static final float CENTER_RATIO = 0.5F;

    private static final int  NEG_DIRECTION = -1;
    private static final int  POS_DIRECTION = 1;
    private static final int  NEG_DIRECTION_VERTICAL = -1;
    private static final int  POS_DIRECTION_VERTICAL = 1;

    private boolean firstItemCenteringEnabled;
    private boolean lastItemCenteringEnabled;

    private int savedPaddingTop = UNSET_PADDING;
    private int savedPaddingBottom = UNSET_PADDING;
    private boolean pendingCenterOnDraw;

    /**
     * True while a drag is in progress; it gates haptic feedback and the custom over-scroll clamp.
     */
    private boolean dragging = true;

    /**
     * Ensures the edge vibration fires once per edge contact; cleared when scrolling away from an
     * edge or when a drag begins.
     */
    private boolean edgeVibrated = false;

    private float density = 1;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Centering needs measured children, so it is deferred until a draw occurs with at
            // least one child, then runs once.
            if (pendingCenterOnDraw && getChildCount() > 0) {
                centerFirstItem();
                pendingCenterOnDraw = false;
            }
            return true;
        }
    };


    /**
     * While last-item centering is on, bottom padding is recomputed on each scroll so the last
     * item can reach the centre.
     */
    private RecyclerView.OnScrollListener lastItemScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            final RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // The last adapter position is only found as a view when it is currently laid out.
            final int itemCount = layoutManager.getItemCount();
            if (itemCount < 1) {
                return;
            }
            View lastChild = layoutManager.findViewByPosition(itemCount - 1);
            if (lastChild != null) {
                int lastItemHeight = lastChild.getHeight();
                int newPaddingBottom = (int)((float)getHeight()  * CENTER_RATIO - (float)lastItemHeight * CENTER_RATIO);
                if (getPaddingBottom() != newPaddingBottom) {
                    // Keeps the padding present before centering first changed it so disabling
                    // last-item centering can restore it.
                    if (savedPaddingBottom == UNSET_PADDING) {
                        savedPaddingBottom = getPaddingBottom();
                    }
                    setPadding(getPaddingLeft(), getPaddingTop(),getPaddingRight(),newPaddingBottom);
                }
            }
        }
    };

    private class ScrollEventHandler implements HwGenericEventDetector.OnScrollListener2,  Runnable
    {
        /**
         * Scroll distance in dp between tick vibrations; scaled by display density below.
         */
        private static final float VIBRATE_STEP = 12.51F;
        private int scrollXAccumulator = 0;
        private int scrollYAccumulator = 0;

        public boolean onBegin()
        {
            pauseAllAnimations();
            edgeVibrated = false;
            setScrollStateExtend(RecyclerView.SCROLL_STATE_DRAGGING);
            // Drops any pending idle-state post from an earlier fling so it cannot end this new
            // drag.
            removeCallbacks(ScrollEventHandler.this);
            // With a snap helper, vibration is driven by the helper; otherwise the distance
            // accumulators are reset and the scroll listener vibrates.
            HwLinearSnapHelper helper = getLinearSnapHelper();
            if (helper != null) {
                helper.setCheckToVibrateEnabled(true);
            } else {
                scrollXAccumulator = 0;
                scrollYAccumulator = 0;
                addOnScrollListener(vibrateOnScrollListener);
            }
            dragging = true;
            return true;
        }

        public boolean onEnd(float velocity)
        {
            dragging = false;
            removeOnScrollListener(vibrateOnScrollListener);
            // A spring-back consumes the gesture end; no fling or snap follows.
            if (tryToSpringBack()) {
                return true;
            }
            HwLinearSnapHelper helper = getLinearSnapHelper();
            if (helper != null) {
                helper.setCheckToVibrateEnabled(false);
            }
            boolean fling = isLayoutVertical() ? fling(0, (int)velocity) : fling((int)velocity, 0);
            if (fling) {
                // If the fling did not reach settling, state must be made idle here, or posted for
                // the next frame when a snap helper may still start settling.
                if (getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                    if (helper != null) {
                        postOnAnimation(this);
                    } else {
                        setScrollStateExtend(RecyclerView.SCROLL_STATE_IDLE);
                    }
                }
            } else if (helper != null && helper.snapToTargetExistingViewEx()) {
                // snapping keeps the scroll state running
            } else {
                setScrollStateExtend(RecyclerView.SCROLL_STATE_IDLE);
            }
            return true;
        }

        public boolean onScrollBy(float x, float y, @NonNull MotionEvent event) {
            // Scroll content only when the view is not already absorbing the movement as
            // over-scroll translation.
            if (!overScrollByDistance(y)) {
                performScroll(x, y);
            } else if (isAdaptScrollBarEnabled()) {
                invalidate();
            }
            return true;
        }

        private RecyclerView.OnScrollListener vibrateOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollXAccumulator += dx;
                scrollYAccumulator += dy;
                // Example: density 2 gives threshold 25 px; accumulating 60 px vibrates once and
                // keeps the 10 px remainder toward the next tick. The zero check avoids a modulo
                // by zero.
                int threshold = (int)(VIBRATE_STEP * density);
                if (threshold > 0) {
                    if (scrollXAccumulator >= threshold || scrollXAccumulator <= -threshold) {
                        scrollXAccumulator %= threshold;
                        HwRecyclerView.this.performVibrate();
                    }
                    if (scrollYAccumulator >= threshold || scrollYAccumulator <= -threshold) {
                        scrollYAccumulator %= threshold;
                        HwRecyclerView.this.performVibrate();
                    }
                }
            }
        };

        @Override
        public void run()
        {
            // Rechecked when it runs because a snap may have started settling after it was posted.
            if (getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                setScrollStateExtend(RecyclerView.SCROLL_STATE_IDLE);
            }
        }
    }

    public HwRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.hwRecyclerViewStyle);
    }

    /**
     * Constructor
     *
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource
     *                     that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Base construction must finish before initView changes fixed size, clipping and density.
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Create and initialize event detector
     *
     * @return event detector
     */
    @Override
    protected HwCompoundEventDetector createCompoundEventDetector() {
        return new HwCompoundEventDetector(getContext());
    }

    /**
     * Create and initialize generic event detector
     *
     * @return generic event detector
     */
    @Override
    protected com.hihonor.uikit.watch.hwunifiedinteract.widget.HwGenericEventDetector createGenericEventDetector() {
        return new com.hihonor.uikit.watch.hwunifiedinteract.widget.HwGenericEventDetector(getContext());
    }

    /**
     * Create and initialize key event detector
     *
     * @return key event detector
     */
    @Override
    protected HwKeyEventDetector createKeyEventDetector() {
        return new HwKeyEventDetector(getContext());
    }

    @Override
    protected HwGenericEventDetector.OnScrollListener createOnScrollListener() {
        return new ScrollEventHandler();
    }

    /**
     * Calculate the overScroll position, Override here for using custom overScroll
     *
     * @param damping The damping is used to calculate the On overScroll position
     * @param verticalDirection Whether the layout is vertical
     * @return On overScroll damping results
     */
    @Override
    protected float getOverScrollPosition(int damping, boolean verticalDirection) {
        // Outside a drag the base position is used unclamped; during a drag it is limited to the
        // view length times the over-scroll factor.
        if (!dragging) {
            // Calculate overScroll translation by using system function
            return super.getOverScrollPosition(damping, verticalDirection);
        }
        // Get custom overScroll upper and lower limits
        int length = (int) ((verticalDirection ? getHeight() : getWidth()) * getOverScrollFactor());
        float translationLength = super.getOverScrollPosition(damping, verticalDirection);
        if (translationLength > length) {
            translationLength = length;
        } else if (translationLength < -length) {
            translationLength = -length;
        }
        return translationLength;
    }
    /**
     * Whether to enable first item center.
     *
     * @return Returns first item center enabled status.
     */
    @Override
    public boolean isFirstItemCenteringEnabled() {
        return firstItemCenteringEnabled;
    }

    /**
     * Whether to enable last item center.
     *
     * @return Returns last item center enabled status.
     */
    @Override
    public boolean isLastItemCenteringEnabled() {
        return lastItemCenteringEnabled;
    }

    private void initView() {
        setHasFixedSize(true);
        // Padding is used to centre the first and last items, so children must draw into the
        // padding area.
        setClipToPadding(false);
        Resources res = getContext().getResources();
        density = res.getDisplayMetrics().density;
    }

    private HwLinearSnapHelper getLinearSnapHelper() {
        RecyclerView.OnFlingListener flingListener = getOnFlingListener();
        // Returns null unless the installed fling listener is an HwLinearSnapHelper.
        if (flingListener instanceof HwLinearSnapHelper) {
            HwLinearSnapHelper helper = (HwLinearSnapHelper)flingListener;
            return helper;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so the observer never holds this
        // view after it leaves the window.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void performVibrate() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        if (layoutManager.canScrollVertically()) {
            // Both directions scrollable means mid-list: give a normal tick and re-arm the edge
            // vibration.
            if (canScrollVertically(NEG_DIRECTION_VERTICAL) && canScrollVertically(POS_DIRECTION_VERTICAL)) {
                edgeVibrated = false;
                vibrateFeedback(false);
            } else if (!edgeVibrated) {
                edgeVibrated = true;
                vibrateFeedback(true);
            }
        } else {
            if (canScrollHorizontally(NEG_DIRECTION) && canScrollHorizontally(POS_DIRECTION)) {
                edgeVibrated = false;
                vibrateFeedback(false);
            } else if (!edgeVibrated) {
                edgeVibrated = true;
                vibrateFeedback(true);
            }
        }
    }

    private void vibrateFeedback(boolean edge) {
        // Vibration happens only during a drag with haptic feedback enabled.
        if (isHapticFeedbackEnabled() && dragging) {
            if (edge) {
                // The edge vibration uses a different effect value from the normal tick.
                HwVibrateUtil.vibratorEx(this, 12, 0);
            } else {
                HwVibrateUtil.vibratorEx(this, 10, 0);
            }
        }
    }

    private void centerFirstItem() {
        if (getChildCount() < 1 || !firstItemCenteringEnabled) {
            return;
        }
        int position = 0;
        final View firstItem = getChildAt(position);
        if (firstItem == null) {
            return;
        }
        int firstItemHeight = firstItem.getHeight();
        int newPaddingTop = (int)((float)getHeight() * CENTER_RATIO - (float)firstItemHeight * CENTER_RATIO);
        // Padding is only changed, and the list re-scrolled, when the computed value differs, so
        // repeated calls are cheap.
        if (getPaddingTop() != newPaddingTop) {
            if (savedPaddingTop == UNSET_PADDING) {
                savedPaddingTop = getPaddingTop();
            }
            setPadding(getPaddingLeft(), newPaddingTop, getPaddingRight(),getPaddingBottom());
            View focusView = getFocusedChild();
            // Re-scrolls to the focused child, or to position 0 when none is focused, so the new
            // padding is applied.
            position = focusView == null ? 0 : getLayoutManager().getPosition(focusView);
            getLayoutManager().scrollToPosition(position);
        }
    }


    private void restorePadding() {
        // Nothing is restored unless the top padding was saved by centering; the bottom is then
        // restored too if saved.
        if (savedPaddingTop != UNSET_PADDING) {
            int paddingBottom = savedPaddingBottom != UNSET_PADDING ? savedPaddingBottom : getPaddingBottom();
            setPadding(getPaddingLeft(), savedPaddingTop, getPaddingRight(),paddingBottom);
            savedPaddingTop = UNSET_PADDING;
        }
    }

    /**
     * Enable or disable first item center.
     *
     * @param enabled Sets first item center enabled status.
     */
    @Override
    public void setFirstItemCenteringEnabled(boolean enabled) {
        setFirstItemCenteringEnabledInternal(enabled);
    }

    /**
     * Enable or disable last item center.
     *
     * @param enabled Sets last item center enabled status.
     */
    @Override
    public void setLastItemCenteringEnabled(boolean enabled) {
        lastItemCenteringEnabled = enabled;

        // Removed first so enabling twice never registers the listener twice.
        removeOnScrollListener(lastItemScrollListener);
        if (lastItemCenteringEnabled) {
            addOnScrollListener(lastItemScrollListener);
        } else if (savedPaddingBottom != UNSET_PADDING) {
            setPadding(getPaddingLeft(), getPaddingTop(),getPaddingRight(),savedPaddingBottom);
            savedPaddingBottom = UNSET_PADDING;
        }
    }


    private void setFirstItemCenteringEnabledInternal(boolean enabled) {
        firstItemCenteringEnabled = enabled;
        if (firstItemCenteringEnabled) {
            // Without children the item height is unknown, so centering waits for the next
            // pre-draw.
            if (getChildCount() > 0) {
                centerFirstItem();
            } else {
                pendingCenterOnDraw = true;
            }
        } else {
            restorePadding();
            pendingCenterOnDraw = false;
        }
    }

    private boolean overScrollHorizontal(int distance) {
        if (canHorizontalOverScroll(distance)) {
            float translation = getTranslationX();
            float newTranslation = getOverScrollPosition(distance, false);
            // When translation crosses back to the edge, over-scroll ends; the horizontal path
            // returns false so the remaining distance scrolls content, while the vertical path
            // returns true and consumes it.
            if (isBackToEdge(translation, newTranslation)) {
                // slide back to the origin position
                setTranslationX(0);
                onOverScrollEnd();
                return false;
            }
            setTranslationX(newTranslation);
            onOverScrollRunning(newTranslation);
            return true;
        } else {
            return false;
        }
    }

    private boolean overScrollVertical(int distance) {
        if (canVerticalOverScroll(distance,0)) {
            float translation = getTranslationY();
            float newTranslation = getOverScrollPosition(distance, true);
            if (isBackToEdge(translation, newTranslation)) {
                // slide back to the origin position
                setTranslationY(0);
                onOverScrollEnd();
                return true;
            }
            // Operators on overScroll translation
            setTranslationY(newTranslation);
            // Callback for origin position changes
            onOverScrollRunning(newTranslation);
            return true;
        } else {
            return false;
        }
    }

    private boolean overScrollByDistance(float distance) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        if (layoutManager.canScrollVertically()) {
            // The distance is negated and truncated to int before being applied as translation.
            return overScrollVertical((int)-distance);
        } else {
            return overScrollHorizontal((int)-distance);
        }
    }
}
