/*
 * Adds an alphabetical fast-scroll index to the pinned-header list and hands the index's drawing,
 * touch handling and overlay timing to an AlphaIndexScroller that it owns. The constructor reads
 * themed colors into two arrays and then creates the scroller, passing it the scroller text
 * colors. Most public setters forward to the scroller and do nothing while it is null, which is
 * the state after fast scroll has been disabled. Each touch event goes to the scroller first. The
 * list's own dispatch sees only the events the scroller does not claim. The index listener is
 * stored on this view, so it can be handed to any scroller created later.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

/**
 * HwAlphaIndexerRecyclerView
 *
 */
public class HwAlphaIndexerRecyclerView extends PinnedHeaderRecyclerView {
    private static final String TAG = HwAlphaIndexerRecyclerView.class.getSimpleName();

    /**
     * Null whenever fast scroll is disabled. The forwarding methods below check for null and
     * return a fallback or do nothing.
     */
    private AlphaIndexScroller scroller;

    private boolean fastScrollEnabled;

    private int overlaySectionTextColor;

    private int overlaySectionBgColor;

    private int overlayBodyBgColor;

    private int alphaScrollerInactiveTextColor;

    private int alphaScrollerActiveTextColor;

    private int alphaScrollerSelectedTextColor;

    private int scrollerSlidingTextBgColor;

    private int overlayTopGradientRes;

    private int overlayBottomGradientRes;

    /**
     * Overlay colors by index: 0 is the section text color, 1 is the section background and 2 is
     * the body background. The constructor replaces this array before filling it.
     */
    private int[] overlayColor = new int[3];

    /**
     * Scroller colors by index: 0 is the inactive text color, 1 is the active text color, 2 is the
     * selected text color and 3 is the sliding text background.
     */
    private int[] scrollerTextColors = new int[4];

    /**
     * Stored here only. It reaches the scroller when fast scroll is enabled again while a scroller
     * already exists.
     */
    private boolean includeStar;

    /**
     * Defaults to true. Like includeStar, it is pushed to an existing scroller only on a later
     * enable call.
     */
    private boolean alphaGapMark;

    /**
     * The shown code never applies this flag. It is only exposed through isFixedSectionHeight.
     */
    private boolean fixedSectionHeight;

    private AlphaIndexScroller.OnIndexedListener onIndexedListener;

    private final Context context;

    public static final String DIGIT_LABEL = "#";
    /**
     * STATE_0 to STATE_3 are used as indexes into overlayColor and scrollerTextColors.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;
    private static final int MODE_3 = 3;
    private static final int MODE_4 = 4;


    /**
     * Constructor
     *
     * @param context Context
     */
    public HwAlphaIndexerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public HwAlphaIndexerRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwRecyclerViewStyle);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle defStyle
     */
    public HwAlphaIndexerRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults are set before the attributes are read, so the call to toggleAlphaScroller at
        // the end always creates a scroller.
        fastScrollEnabled = true;
        overlayColor = new int[3];
        scrollerTextColors = new int[4];
        includeStar = false;
        alphaGapMark = true;
        fixedSectionHeight = false;
        this.context = context;
        // Must run before toggleAlphaScroller, because the new scroller copies scrollerTextColors,
        // and that array is filled here.
        initAttributes(this.context, attrs, defStyle);
        toggleAlphaScroller(fastScrollEnabled);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Theme attributes are resolved against defStyle. Each color and gradient falls back to a
        // library resource when the layout or style leaves it unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HwAlphaIndexerRecyclerView, defStyle, 0);
        overlaySectionTextColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionTextColor,
                ContextCompat.getColor(getContext(), R.color.magic_text_primary_inverse));
        overlaySectionBgColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlaySectionBgColor,
                ContextCompat.getColor(getContext(), R.color.alpha_overlay_section_bg_default));
        overlayBodyBgColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBgColor,
                ContextCompat.getColor(getContext(), R.color.alpha_overlay_body_bg_default));
        overlayTopGradientRes = typedArray.getResourceId(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyTopGradient,
                R.drawable.family_body_gradient_top_default);
        overlayBottomGradientRes = typedArray.getResourceId(R.styleable.HwAlphaIndexerRecyclerView_hnOverlayBodyBottomGradient,
                R.drawable.family_body_gradient_bottom_default);
        overlayColor[STATE_0] = overlaySectionTextColor;
        overlayColor[STATE_1] = overlaySectionBgColor;
        overlayColor[STATE_2] = overlayBodyBgColor;
        alphaScrollerInactiveTextColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerInactiveTextColor,
                ContextCompat.getColor(getContext(), R.color.alpha_scroller_inactive_text));
        alphaScrollerActiveTextColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerActiveTextColor,
                ContextCompat.getColor(getContext(), R.color.alpha_scroller_active_text));
        alphaScrollerSelectedTextColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnAlphaScrollerSelectedTextColor,
                ContextCompat.getColor(getContext(), R.color.alpha_scroller_selected_text));
        scrollerSlidingTextBgColor = typedArray.getColor(R.styleable.HwAlphaIndexerRecyclerView_hnScrollerSlidingTextBgColor,
                ContextCompat.getColor(getContext(), R.color.alpha_scroller_sliding_text_background));
        // Every value has already been read, so recycling the TypedArray here does not affect the
        // array assignments that follow.
        typedArray.recycle();
        scrollerTextColors[STATE_0] = alphaScrollerInactiveTextColor;
        scrollerTextColors[STATE_1] = alphaScrollerActiveTextColor;
        scrollerTextColors[STATE_2] = alphaScrollerSelectedTextColor;
        scrollerTextColors[STATE_3] = scrollerSlidingTextBgColor;

    }



    /**
     * On enable, a missing scroller is created and gets only the text colors. An existing scroller
     * instead gets the current includeStar and gap settings and reloads its dynamic properties.
     * Both paths attach the stored listener. On disable, the scroller is removed as an item
     * decoration and dropped. Values set on the old scroller, such as top align or margins, are
     * lost, and a later enable starts from a new scroller.
     */
    private void toggleAlphaScroller(boolean enable) {
        if (enable) {
            if (scroller == null) {
                scroller = new AlphaIndexScroller(this.getContext(), this);
                scroller.setScrollerTextColor(scrollerTextColors);
            } else {
                scroller.setIncludeStar(includeStar);
                scroller.useDefaultGap(alphaGapMark);
                scroller.initDynamicProp(this.getContext());
            }
            scroller.setOnIndexedListener(onIndexedListener);
        } else {
            removeItemDecoration(scroller);
            scroller = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // An adapter that implements the listener is wired in before the base class sees it.
        if (adapter instanceof AlphaIndexScroller.OnIndexedListener) {
            // The cast is safe because of the instanceof check. An adapter that does not implement
            // the listener leaves any listener set earlier in place.
            setOverLayIndexerListener((AlphaIndexScroller.OnIndexedListener) adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * setOverLayIndexerListener
     *
     * @param onIndexedListener listener
     */
    public void setOverLayIndexerListener(AlphaIndexScroller.OnIndexedListener onIndexedListener) {
        // The listener is always remembered, so a scroller created on a later enable gets it too.
        this.onIndexedListener = onIndexedListener;
        if (scroller != null) {
            scroller.setOnIndexedListener(onIndexedListener);
        }
    }

    /**
     * setAlphaGapMark
     *
     * @param defaultGap defaultGap
     */
    public void setAlphaGapMark(boolean defaultGap) {
        alphaGapMark = defaultGap;
    }

    /**
     * setFastScrollEnabled
     *
     * @param enable enable
     */
    public void setFastScrollEnabled(boolean enable) {
        // The flag is stored before the toggle, so the overlay methods below, which check both the
        // flag and the scroller, agree with the new state.
        fastScrollEnabled = enable;
        toggleAlphaScroller(enable);
    }

    /**
     * setIncludeStar
     *
     * @param includeStar includeStar
     */
    public void setIncludeStar(boolean includeStar) {
        // This does not update a live scroller directly. Call setFastScrollEnabled(true)
        // afterwards to apply it.
        this.includeStar = includeStar;
    }

    /**
     * setFixedSectionHeight
     *
     * @param fixedSectionHeight fixedSectionHeight
     */
    public void setFixedSectionHeight(boolean fixedSectionHeight) {
        this.fixedSectionHeight = fixedSectionHeight;
    }

    /**
     * setTopAlign
     *
     * @param align align
     */
    public void setTopAlign(boolean align) {
        if (scroller == null) {
            return;
        }
        // This is ignored while fast scroll is disabled, and it is not remembered for a scroller
        // created later.
        scroller.setTopAlign(align);
    }

    /**
     * setOverlayTopMargin
     *
     * @param topMargin topMargin
     */
    public void setOverlayTopMargin(int topMargin) {
        if (scroller == null) {
            return;
        }
        scroller.setOverlayTopMargin(topMargin);
    }

    /**
     * cancelDismissOverlay
     */
    public void cancelDismissOverlay() {
        // cancelDismissOverlay, postDismissOverlay and refreshDismissOverlay all require both the
        // enabled flag and a live scroller. Otherwise they do nothing.
        if (fastScrollEnabled && scroller != null) {
            scroller.cancelDismissOverlay();
        }
    }

    /**
     * postDismissOverlay
     */
    public void postDismissOverlay() {
        if (fastScrollEnabled && scroller != null) {
            scroller.postDismissOverlay();
        }
    }

    /**
     * refreshDismissOverlay
     *
     */
    public void refreshDismissOverlay() {
        if (fastScrollEnabled && scroller != null) {
            scroller.refreshDismissOverlay();
        }
    }

    /**
     * isAlphaScrollerReduce
     *
     * @return isAlphaScrollerReduce
     */
    protected boolean isAlphaScrollerReduce() {
        // Fast scroll must be enabled when this is called. Unlike the other forwarders, it
        // dereferences the scroller without checking for null.
        return scroller.isAlphaScrollerReduce();
    }

    @Override
    public String getHonorWidgetName() {
        // Reports the fully qualified class name, not the simple name kept in TAG.
        return HwAlphaIndexerRecyclerView.class.getName();
    }

    /**
     * setSelectedTextColor
     *
     * @param color color
     */
    public void setSelectedTextColor(@ColorInt int color) {
        if (scroller != null) {
            scroller.setSelectedTextColor(color);
        }
    }

    /**
     * getOverlayTopMargin
     *
     * @return int
     */
    public int getOverlayTopMargin() {
        if (scroller == null) {
            // Returns 0 as the margin when there is no scroller, so callers cannot tell a disabled
            // index from a zero margin.
            return 0;
        }
        return scroller.getOverlayTopMargin();
    }

    /**
     * Set the distance between the index overlay and the end side of the list
     *
     * @param right right
     */
    public void setOverlayEndMargin(int right) {
        if (scroller == null) {
            return;
        }
        scroller.setOverlayEndMargin(right);
    }

    /**
     * setVibrateEnabled
     *
     * @param enable enable
     */
    public void setVibrateEnabled(boolean enable) {
        if (scroller != null) {
            scroller.setVibrateEnabled(enable);
        }
    }

    /**
     * isPointInsideAlphaScroller
     *
     * @param x x
     * @param y y
     * @return isPointInsideAlphaScroller
     */
    public boolean isPointInsideAlphaScroller(float x, float y) {
        if (scroller == null) {
            // With no scroller, no point counts as inside the index, so touches fall through to
            // normal list handling.
            return false;
        }
        return scroller.isPointInside(x, y);
    }

    /**
     * selectSection
     *
     * @param position postion
     */
    void selectSection(int position) {
        if (scroller == null) {
            return;
        }
        // Package-private, so only classes in this package can drive the index selection.
        scroller.selectSection(position);
    }

    /**
     * getOverlayColor
     *
     * @return color
     */
    public int[] getOverlayColor() {
        // Returns the field itself, so changes a caller makes to the returned array change the
        // colors this view holds.
        return overlayColor;
    }

    /**
     * getOverlayTopGradientRes
     *
     * @return res
     */
    public int getOverlayTopGradientRes() {
        return overlayTopGradientRes;
    }

    /**
     * getOverlayBottomGradientRes
     *
     * @return res
     */
    public int getOverlayBottomGradientRes() {
        return overlayBottomGradientRes;
    }

    /**
     * updateAlphaScroller
     */
    public void updateAlphaScroller() {
        if (fastScrollEnabled && scroller != null) {
            // Section positions are rebuilt first, then drawing properties are refreshed from this
            // view. Nothing happens while fast scroll is disabled.
            scroller.initSectionPosition();
            scroller.initOnDrawProp(this);
        }
    }

    /**
     * getAlphaScroller
     *
     * @return AlphaIndexScroller
     */
    public AlphaIndexScroller getAlphaScroller() {
        return scroller;
    }

    /**
     * isFixedSectionHeight
     *
     * @return boolean
     */
    public boolean isFixedSectionHeight() {
        return fixedSectionHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // If the scroller is available and it handles the touch action, stop processing the event.
        if (scroller != null && scroller.onInterceptTouchEvent(e)) {
            final ViewParent parent = getParent();
            if (parent != null) {
                // Stops ancestor containers from intercepting the rest of the gesture while the
                // scroller is handling it.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // Returning true consumes the event, so the list's own scrolling and child dispatch
            // never see it.
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

}
