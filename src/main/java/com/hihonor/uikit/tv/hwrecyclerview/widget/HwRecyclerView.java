/*
 * Extends the base recycler view for TV use. It reads divider, header and footer drawables from
 * the widget style. When the list uses a LinearLayoutManager and a divider drawable exists, it
 * attaches a DrawableItemDecoration that reserves space and paints a divider under each child. Key
 * dispatch is intercepted so that, for non-down D-pad events in a vertically scrolling list, the
 * focused child is smoothly scrolled to stay at least the vertical fading edge length from the top
 * and bottom before the event goes on to the superclass.
 */
package com.hihonor.uikit.tv.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.tv.hwrecyclerview.R;

/**
 * HwRecyclerViewTV
 **/
public class HwRecyclerView extends com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView {
    private static final String TAG = "HwRecyclerView";

    /**
     * Filled by init from the style, and any of them may be null. A null divider means no
     * decoration is added at all, while a null header or footer only skips that offset.
     */
    private Drawable itemDecorationDrawable;
    private Drawable headerDecorationDrawable;
    private Drawable footerDecorationDrawable;

    public HwRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, com.hihonor.uikit.hwrecyclerview.R.attr.hwRecyclerViewStyle);
    }

    /**
     * All constructors end here. The drawables are read only after the superclass constructor
     * returns, and the decoration is added only if a LinearLayoutManager is already set at that
     * point.
     */
    public HwRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(getContext(), attrs, defStyleAttr);
        if (getLayoutManager() instanceof LinearLayoutManager && itemDecorationDrawable != null) {
            addItemDecoration(
                    new DrawableItemDecoration(itemDecorationDrawable, headerDecorationDrawable,
                            footerDecorationDrawable, DrawableItemDecoration.VERTICAL_LIST));
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwRecyclerView,
                defStyleAttr, R.style.Widget_Magic_HwRecyclerView);
        itemDecorationDrawable =
                typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewItemDecoration);
        headerDecorationDrawable =
                typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewHeaderDecoration);
        footerDecorationDrawable =
                typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewFooterDecoration);
        typedArray.recycle();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            HnLogger.warning(TAG, "dispatchKeyEvent : event is null");
            return false;
        }

        // With no layout manager or no focused child there is nothing to keep in view, so the
        // event is passed on unchanged.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return super.dispatchKeyEvent(event);
        }

        View focusedChild = layoutManager.getFocusedChild();
        if (focusedChild == null) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Example: with fading edge 60 and a focused child whose top is 20, gap is 40 and the list
        // calls smoothScrollBy(0, -40). With extent 1000 and child bottom 980, bottomGap is 20,
        // gap is 40 and it calls smoothScrollBy(0, 40). Both scrolls run if the child is close to
        // both edges. Left and right keys also qualify, but only vertical correction is applied.
        if (isScrollKey(keyCode, action) && layoutManager.canScrollVertically()) {
            int topGap = focusedChild.getTop();
            int bottomGap = computeVerticalScrollExtent() - focusedChild.getBottom();
            int size = getVerticalFadingEdgeLength();
            int gap;

            gap = size - topGap;
            if (gap > 0) {
                smoothScrollBy(0, -gap);
            }
            gap = size - bottomGap;
            if (gap > 0) {
                smoothScrollBy(0, gap);
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns true only for the four D-pad keys with an action other than ACTION_DOWN, such as
     * ACTION_UP, so the gap correction follows the key release rather than the initial press.
     */
    private boolean isScrollKey(int keyCode, int action) {
        if (action == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        return false;
    }

    @Override
    public String getHonorWidgetName() {
        return HwRecyclerView.class.getName();
    }

    /**
     * Each call with a LinearLayoutManager and a divider drawable adds another decoration
     * instance; decorations already attached are left in place.
     */
    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof LinearLayoutManager) {
            if (itemDecorationDrawable != null) {
                addItemDecoration(
                        new DrawableItemDecoration(itemDecorationDrawable, headerDecorationDrawable,
                                footerDecorationDrawable, DrawableItemDecoration.VERTICAL_LIST));
            }
        }
    }

    /**
     * Reserves space per item in getItemOffsets and paints the divider in onDraw. Nothing is
     * painted unless orientation is VERTICAL_LIST.
     */
    private static class DrawableItemDecoration extends ItemDecoration {
        private static final int VERTICAL_LIST = 1;

        private Drawable dividerDrawable;
        private Drawable headerDrawable;
        private Drawable footerDrawable;
        private int orientation;

        /**
         * The divider spans the parent's width inside its horizontal padding. It starts just below
         * each attached child's bottom margin and is as tall as its intrinsic height, matching the
         * bottom offset reserved in getItemOffsets. A null child ends the loop, so later children
         * get no divider.
         */
        private void drawVertical(Canvas canvas, RecyclerView parent) {
            // 绘制换行分割线
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            if (dividerDrawable == null) {
                return;
            }
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child == null) {
                    break;
                }
                if (child.getLayoutParams() instanceof LayoutParams) {
                    LayoutParams params = (LayoutParams) child.getLayoutParams();

                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + dividerDrawable.getIntrinsicHeight();

                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(canvas);
                }
            }
        }

        /**
         * Every item gets the divider height as its bottom offset, and adapter position 0 gets the
         * header height on top. The last adapter item's bottom offset is replaced by the footer
         * height, not added to it: with divider 2 and footer 10, the last item gets 10.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent, @NonNull State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (dividerDrawable != null) {
                outRect.bottom = dividerDrawable.getIntrinsicHeight();
            }
            if (parent.getChildAdapterPosition(view) == 0 && headerDrawable != null) {
                outRect.top = headerDrawable.getIntrinsicHeight();
            }
            LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager != null && (layoutManager.getItemCount() - 1
                    == parent.getChildAdapterPosition(view))
                    && footerDrawable != null) {
                outRect.bottom = footerDrawable.getIntrinsicHeight();
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent) {
            if (orientation == VERTICAL_LIST) {
                drawVertical(canvas, parent);
            }
        }

        private DrawableItemDecoration(Drawable dividerDrawable, Drawable headerDrawable,
                Drawable footerDrawable, int orientation) {
            this.dividerDrawable = dividerDrawable;
            this.headerDrawable = headerDrawable;
            this.footerDrawable = footerDrawable;
            this.orientation = orientation;
        }
    }
}
