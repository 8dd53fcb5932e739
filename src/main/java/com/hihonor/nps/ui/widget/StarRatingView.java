/*
 * A custom view that draws a row of star bitmaps, filling every star up to the selected index, and
 * lets the user pick a rating by tapping or dragging. Touches first pass through
 * dispatchTouchEvent, which decides whether the parent may intercept the gesture; the touch
 * listener then maps the x position to a star index, updates the selection and notifies the
 * listener. onMeasure sizes the row from the star size, spacing and count, and onDraw lays stars
 * out from the start padding, mirrored in right-to-left layouts. Bitmaps are decoded on attach and
 * recycled on detach.
 */
package com.hihonor.nps.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.hihonor.basemodule.log.LogUtil;

import java.util.HashSet;
import java.util.Set;

import resources.R;

/**
 * The star view.
 */
public class StarRatingView extends View {
    /**
     * The star touch listener.
     */
    public interface OnStarChangeListener{
        /**
         * listen the touch down or move.
         *
         * @param currentSelect current
         */
        void onStarTouchMove(int currentSelect);

        /**
         * listen the touch up.
         *
         * @param currentSelect current
         */
        void onStarTouchUp(int currentSelect);
    }

    /**
     * Index of the last filled star; -1 means no star is filled, and 2 fills the first three
     * stars.
     */
    private int currentSelect = -1;

    private Bitmap selectedStarBitmap;

    private Bitmap unselectedStarBitmap;

    private int starCount;

    private int starWidth;

    private int starHeight;

    private int starSpacing;

    private int touchSlop;

    private float downX;

    private float downY;

    private OnStarChangeListener starChangeListener;

    private Paint paint = new Paint();

    /**
     * Holds the Rect objects reused by obtainRect so that onDraw does not allocate new ones each
     * frame; it is cleared on detach.
     */
    private Set<Rect> rectCache = new HashSet<>();

    /**
     * Every event, including up and cancel, recomputes the index and can change the selection.
     * Down and move notify only when the index changed, while up and cancel always report the
     * index at the release point. Returning true consumes the whole gesture.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            LogUtil.logDebug("NPS_OUC", "action:%s, x:%s", event.getAction(), event.getX());
            int touchSelect = getStarIndexAt(event);
            LogUtil.logDebug("NPS_OUC", "setCurrentSelect:%s", touchSelect);
            // Compared before setCurrentSelect runs, so that move callbacks fire only when the
            // index actually changes.
            boolean isSelectChanged = currentSelect != touchSelect;
            if (isSelectChanged) {
                setCurrentSelect(touchSelect);
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (starChangeListener != null) {
                        starChangeListener.onStarTouchUp(touchSelect);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (starChangeListener != null && isSelectChanged) {
                        starChangeListener.onStarTouchMove(touchSelect);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Scans the cache linearly for a Rect with the same edges. A stable layout adds only one
     * source rect per bitmap size and one destination rect per star position, and later frames
     * reuse them.
     */
    private Rect obtainRect(int left, int top, int right, int bottom) {
        if (!rectCache.isEmpty()) {
            for (Rect rect : rectCache) {
                if (rect.left == left
                        && rect.top == top
                        && rect.right == right
                        && rect.bottom == bottom) {
                    return rect;
                }
            }
        }
        Rect rect = new Rect(left, top, right, bottom);
        rectCache.add(rect);
        return rect;
    }

    /**
     * Rounds x to the nearest pixel and gives each star a hit band of starWidth plus starSpacing.
     * For example, with LTR, paddingStart 10, width 40 and spacing 8, the bands are [10,58],
     * [58,106] and so on, so x=60 gives 1. At a shared edge such as 58, the lower index wins
     * because it is checked first.
     */
    private int getStarIndexAt(MotionEvent event) {
        int touchX = (int) (event.getX() + 0.5f);
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // A touch before the start padding returns -1, so sliding off the start clears the
        // selection.
        if (!isRtl && touchX < getPaddingStart()) {
            return -1;
        } else if (isRtl && touchX > getWidth() - getPaddingStart()) {
            return -1;
        } else {
            int minPointX = 0;
            int maxPointX = 0;
            for (int i = 0; i < starCount; ++i) {
                if (isRtl) {
                    if (i == 0) {
                        // In RTL the bands run leftward from the right edge. For example, with a
                        // view width of 300, paddingStart 10, starWidth 40 and spacing 8, band 0
                        // is [242,290].
                        minPointX = getWidth() - getPaddingStart() - starWidth - starSpacing;
                    } else {
                        minPointX = minPointX - starWidth - starSpacing;
                    }
                    maxPointX = minPointX + starWidth + starSpacing;
                    if (i == starCount - 1) {
                        // The last star's band extends without limit to the left, so a touch past
                        // the end still selects it.
                        minPointX = Integer.MIN_VALUE;
                    }
                } else {
                    if (i == 0) {
                        minPointX = getPaddingStart();
                    } else {
                        minPointX = maxPointX;
                    }
                    // The last band extends to Integer.MAX_VALUE, so a touch beyond the row
                    // selects the last star.
                    maxPointX = (i == starCount - 1) ? Integer.MAX_VALUE : minPointX + starWidth + starSpacing;
                }
                if (touchX >= minPointX && touchX <= maxPointX) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * The super constructor for the StarRatingView.
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The super constructor for the StarRatingView.
     *
     * @param context Context
     */
    public StarRatingView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The system touch slop is the distance a move must cover before dispatchTouchEvent judges
        // its direction.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setOnTouchListener(touchListener);
    }

    /**
     * By default each event asks the parent not to intercept. Once a move covers touchSlop from
     * the reference point, that point resets, and a mostly vertical move (dy > dx) lets the parent
     * intercept, for example to scroll. The flag restarts as true on every event, so a later small
     * move asks to block the parent again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean needInterceptParentTouchEvent = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs((event.getX() - downX));
                float dy = Math.abs((event.getY() - downY));
                LogUtil.logDebug("NPS_OUC", "dx:%s ,dy:%s ,tmpTouchSlop:%s", dx, dy, touchSlop);
                if (Math.max(dx, dy) >= touchSlop) {
                    downX = event.getX();
                    downY = event.getY();
                    needInterceptParentTouchEvent = dy > dx ? false : true;
                }
                break;
            default:
                break;
        }
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(needInterceptParentTouchEvent);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * set star size and spacing.
     *
     * @param starWidth star size
     * @param startSpacing star spacing
     */
    public void setStarDimensions(int starWidth, int startSpacing) {
        this.starWidth = starWidth;
        // Stars are drawn square, so the height follows the width.
        this.starHeight = starWidth;
        this.starSpacing = startSpacing;
        requestLayout();
        postInvalidate();
    }

    /***
     *  get current select star index
     * @return starSelectedIndex
     */
    public int getCurrentSelect() {
        return currentSelect;
    }

    /**
     * get total star number
     * @return totalStarCount
     */
    public int getStarCount() {
        return starCount;
    }

    /**
     * set total and selected star number
     *
     * @param starCount totalStarCount
     * @param currentSelect starSelectedIndex
     */
    public void setStarCountAndSelect(int starCount, int currentSelect) {
        // A negative count becomes 0, and a selection below -1 becomes -1. The selection is
        // clamped only from below.
        this.starCount = Math.max(starCount, 0);
        this.currentSelect = Math.max(currentSelect, -1);
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Decoded here and recycled in onDetachedFromWindow, so each attach cycle gets fresh
        // bitmaps.
        selectedStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_selected);
        unselectedStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star_unselected);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (selectedStarBitmap != null && !selectedStarBitmap.isRecycled()) {
            selectedStarBitmap.recycle();
        }
        if (unselectedStarBitmap != null && !unselectedStarBitmap.isRecycled()) {
            unselectedStarBitmap.recycle();
        }
        rectCache.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
        int startPointX = 0;
        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Bitmap bitmap;
        for (int i = 0; i < starCount; ++i) {
            // A star uses the unselected bitmap only when its index exceeds currentSelect, so a
            // selection of -1 leaves every star unselected.
            if (currentSelect < i) {
                bitmap = unselectedStarBitmap;
            } else {
                bitmap = selectedStarBitmap;
            }
            if (i == 0) {
                if (isRtl) {
                    // In RTL the first star's left edge sits starWidth inside the start padding on
                    // the right, and each later star steps left by starWidth plus starSpacing.
                    startPointX = getWidth() - getPaddingStart() - starWidth;
                } else {
                    startPointX = getPaddingStart();
                }
            } else {
                int distance = starWidth + starSpacing;
                startPointX += isRtl ? -distance : distance;
            }
            // The source rect covers the whole bitmap, so the image is scaled into a starWidth by
            // starHeight box at the top padding.
            Rect src = obtainRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = obtainRect(startPointX, getPaddingTop(), startPointX + starWidth, getPaddingTop() + starHeight);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: padding of 10 on each side with 5 stars of width 40 and spacing 8 gives 20 +
        // 200 + 32 = 252. Only EXACTLY uses the spec size; AT_MOST and UNSPECIFIED both take the
        // desired size.
        desiredWidth = getPaddingStart() + getPaddingEnd() + starWidth * starCount
                + (starCount == 0 ? 0 : starSpacing * (starCount - 1));
        desiredHeight = getPaddingTop() + getPaddingBottom() + starHeight;
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = desiredWidth;
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = desiredHeight;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * set selected star number,but not trigger listener
     *
     * @param currentSelect checked starIndex
     */
    public void setCurrentSelect(int currentSelect) {
        // Stores the index as given, with no clamping and no listener callback. postInvalidate
        // schedules the redraw and can be called off the UI thread.
        this.currentSelect = currentSelect;
        postInvalidate();
    }

    /**
     * set a listener to listen event.
     *
     * @param starChangeListener OnStarChangeLisener
     */
    public void setOnStarChangeLisener(OnStarChangeListener starChangeListener) {
        // The listener may be null, because every callback site checks for null first.
        this.starChangeListener = starChangeListener;
    }
}
