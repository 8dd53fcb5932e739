/*
 * Draws a page indicator as either a row or column of dots, or a "current/total" text label. In
 * dot mode a child HnFusionViewV2 does the drawing. onMeasure computes the dot centre arrays, and
 * the first onLayout after that adds the child and creates one tagged ball per dot plus the
 * selected balls. onPageScrolled and setSelectedPage then move the balls by tag along those
 * centres. Text mode draws the label itself in onDraw. Most appearance setters call rebuildBalls,
 * which removes the child and clears ballViewAdded so the next layout rebuilds it. A custom
 * leading dot shifts mCurrentPage up by one, and fish-eye mode respaces the horizontal centres
 * around a touch point.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.anim.HwFastOutSlowInInterpolator;
import com.hihonor.uikit.hwdotspageindicator.R;

import java.util.Locale;

/**
 * 进度与分页指示器，支持自定义图标与鱼眼效果
 */
public class HnDotsIndicator extends FrameLayout {
    public static final String TAG = HnDotsIndicator.class.getSimpleName();

    /**
     * 单点指示器样式
     */
    public static final int SINGLE_DOT = 0;

    /**
     * 双点指示器样式
     */
    public static final int DOUBLE_DOT = 1;

    /**
     * Tag of the selected ball. Unselected dots are tagged with their index as a string, so the
     * neighbour-push code can address a dot with String.valueOf(pos).
     */
    private static final String CURRENT_TAG = "current";
    /**
     * Tag of the second selected ball, which sits one slot after the current one when dotType is
     * DOUBLE_DOT_FLAG.
     */
    private static final String DOUBLE_TAG = "current_double";

    /**
     * Internal flags compared against dotType; their values match the public SINGLE_DOT and
     * DOUBLE_DOT, so either constant can be passed to setDotType.
     */
    private static final int SINGLE_DOT_FLAG = 0;
    private static final int DOUBLE_DOT_FLAG = 1;

    private static final float HALF_DIVISOR = 2F;
    /**
     * Selected size relative to the unselected size, used when the hwScaleFactor attribute is
     * absent; initData rejects any value below 1.
     */
    private static final float DEFAULT_SCALE_FACTOR = 1.2f;
    private static final float SPACING_FACTOR = 1.5f;
    /**
     * Fish-eye weights are distance raised to this power. Because it is below 1, weights change
     * faster near the touch point, e.g. distances 10 and 40 give weights of about 3.98 and 9.14.
     */
    private static final float FISH_EYE_EXPONENT = 0.6f;

    /**
     * Added before truncating to int, so getNumberDesiredHeight rounds the text height to the
     * nearest pixel.
     */
    private static final float HALF_FACTOR = 0.5F;
    /**
     * Tag of a third ball that exists only when shouldDrawShadowBall holds. During wrap-around
     * scrolling it fades in at the opposite end while the current ball fades out.
     */
    private static final String SHADOW_TAG = "current_shadow";

    private static final float QUAD_FACTOR = 4F;

    /**
     * Page count
     */
    protected int mPageCount;

    /**
     * If autoplay
     */
    protected boolean mIsAutoPlay;

    protected boolean mIsTurnedPages;

    /**
     * If the view is forced to be vertical
     */
    protected boolean mIsForcedVertical = false;

    /**
     * Unselected dot color
     */
    @ColorInt
    protected int mUnselectedColour;

    /**
     * Selected dot color
     */
    @ColorInt
    protected int mSelectedColour;

    /**
     * Current page index
     */
    protected int mCurrentPage;

    /**
     * margin top
     */
    protected int mTopMargin;

    /**
     * margin bottom
     */
    protected int mBottomMargin;

    /**
     * Child that owns the balls; it is null until the first dot-mode onLayout. rebuildBalls and
     * setPageCount detach it but keep this reference until addBallView replaces it.
     */
    private HnFusionViewV2 fusionView;
    /**
     * Spacing animation started by scaleDotsDistance; a running one is cancelled before a new one
     * starts.
     */
    private ValueAnimator distanceAnimator;

    /**
     * Enables the shadow-ball wrap-around path; it is only read when balls are created or
     * scrolled, so a change takes effect at the next rebuild.
     */
    private boolean supportCycle;
    /**
     * Text colour for the page label, applied to textPaint.
     */
    @ColorInt
    private int numTextColour;
    private float extraOffset;
    /**
     * Full diameter of a selected dot, set to dotSize * scaleFactor; it also serves as the outer
     * margin when computing centres and widths.
     */
    private float selectedDotSize;
    /**
     * Value passed to the child as the unselected dot size, set to dotSize / 2; e.g. dotSize 8
     * gives 4.
     */
    private float unselectedDotSize;
    /**
     * Base dot size in pixels from resources; one step between centres is dotSize + dotGap *
     * dotScaleRatio.
     */
    private float dotSize;
    private float dotGap;
    /**
     * Multiplies only the gap; scaleDotsDistance animates it. Any value other than exactly 1.0
     * turns off both the shadow ball and the neighbour move effect.
     */
    private float dotScaleRatio = 1.0f;
    /**
     * Value passed to the child for selected balls, unselectedDotSize * scaleFactor; e.g. 4 * 1.2
     * = 4.8.
     */
    private float selectedDotRadius;
    /**
     * Height reserved for the indicator; when positive, the space left after the dot or text is
     * split equally into top and bottom margins.
     */
    private int totalHeight;

    /**
     * Icon drawn in place of the first horizontal dot. While hasCustomDot is true, mCurrentPage is
     * one more than the caller's page index.
     */
    private Drawable customDrawable;
    private boolean hasCustomDot;
    private boolean rtlEnabled = true;
    private boolean enableMoveEffect = true;
    /**
     * Forwarded to createCustomDot for the custom icon only; the add icons always pass false.
     */
    private boolean useCustomIconHeight = true;
    /**
     * A LinearLayout orientation constant, fixed by initData; it selects every horizontal or
     * vertical branch.
     */
    private int orientation;

    /**
     * Created by loadTextDimensions. setIsShowAsDot checks it for null, so the text metrics are
     * loaded only once there.
     */
    private Paint textPaint;
    /**
     * True once onLayout has added the child and created the balls. rebuildBalls clears it so the
     * next layout pass builds a fresh child.
     */
    boolean ballViewAdded;

    /**
     * When set, the first horizontal dot becomes an add icon unless a custom dot already takes
     * that slot.
     */
    private boolean hasStartAddIcon;

    /**
     * When set, the last horizontal dot becomes an add icon, but only while there is no custom
     * dot.
     */
    private boolean hasEndAddIcon;

    private float scaleFactor;
    private int dotType;
    /**
     * While true, applyFishEyeEffect respaces horizontal centres; it also turns off the shadow
     * ball and the move effect.
     */
    private boolean fishEyeActive;
    /**
     * Touch position relative to the left edge of the centred ball area. It is clamped into the
     * first-to-last centre range before use.
     */
    private float fishEyeTouchX;
    private float[] fishEyeWeights;

    /**
     * X of each horizontal dot centre in child coordinates; it stays null until the view has a
     * measured width.
     */
    private float[] dotCenterXs;
    private float centerY;

    /**
     * Chooses between dot mode (child view) and text mode (drawn in onDraw).
     */
    private boolean showAsDot;
    private float verticalCenterX;
    /**
     * Y of each vertical dot centre, computed with the same formula as dotCenterXs;
     * verticalCenterX is the shared x.
     */
    private float[] verticalDotCenterYs;

    /**
     * Told which dot lies under the fish-eye touch each time the centres are recalculated while
     * the effect is active.
     */
    private EyeEffectSelectListener eyeEffectListener;

    private float numTextSize;
    /**
     * Baseline y for drawText, computed in layoutPageText so the text box sits right after the top
     * margin.
     */
    private float textBaseline;

    private float textHeight;
    private float textCenterX;
    /**
     * Font metrics of textPaint; top is negative and bottom positive relative to the baseline, so
     * bottom - top is the full text height.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * Label such as "3/5"; rebuilt by setCurrentPageImmediate only in text mode.
     */
    private String pageText;

    public HnDotsIndicator(Context context) {
        this(context, null);
    }

    public HnDotsIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnDotsIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * initData runs after the superclass constructor, so the attributes and dimensions are ready
     * before the first measure.
     */
    public HnDotsIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData(context, attrs, defStyleAttr);
    }

    /**
     * 竖向指示器的位置更新
     *
     * @param pos    位置
     * @param offset 偏移量
     */
    private void updateVerticalBallPosition(int pos, float offset) {
        // Pushes the neighbouring unselected dot aside as the selected ball passes, by moving the
        // dot whose tag is the neighbour index. Nothing happens when the effect is off or any
        // icon, fish-eye or non-unit spacing is active.
        if (!isMoveEffectAllowed()) {
            return;
        }

        // With the shadow ball on, forward movement from the last dot and backward movement from
        // the first are handled by the wrap-around fade instead.
        if (shouldDrawShadowBall()) {
            if (pos == verticalDotCenterYs.length - 1 && offset > 0) {
                return;
            }

            if (pos == 0 && offset < 0) {
                return;
            }
        }

        // Past the halfway point the next dot is moved back toward pos. targetOffset runs from 1.0
        // at offset 0.5 to 0.8333 at offset 0.8333, where it meets the ball. E.g. pos 2, offset
        // 0.6 moves dot "3" to 2.95 steps from the first centre.
        if (offset > 0.5) {
            int targetPos = (int) Math.ceil(pos + offset);
            if (offset < 0.8333333333333334) {
                float targetOffset = 1 - (offset - 0.5F) / 2;

                HnLogger.info(TAG, "targetPos = " + targetPos + ", targetOffset = " + targetOffset);
                fusionView.updateMinorBallPosition(verticalCenterX,
                        verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + targetOffset),
                        String.valueOf(targetPos));
            } else {
                fusionView
                        .updateMinorBallPosition(verticalCenterX,
                                verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + offset),
                                String.valueOf(targetPos));
                HnLogger.info(TAG, "targetPos = " + targetPos + "," + "together");
            }
        } else if (offset < 0.5 && offset > 0) {
            if (offset > 0.1666666666666667) {
                float targetOffset = (float) ((0.5 - offset) * 0.5);

                HnLogger.info(TAG, "targetPos = " + pos + ", targetOffset = " + targetOffset);
                fusionView
                        .updateMinorBallPosition(verticalCenterX,
                                verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + targetOffset),
                                String.valueOf(pos));
            } else {
                fusionView.updateMinorBallPosition(verticalCenterX,
                        verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + offset),
                        String.valueOf(pos));
                HnLogger.info(TAG, "targetPos = " + pos + "," + "together");
            }
        }
    }

    /**
     * @param pos    滚动位置
     * @param offset 偏移量
     */
    private void updateHorizontalCycleBalls(int pos, float offset) {
        // Wrap-around handling when the shadow ball is on. Inside the range the current ball
        // simply follows the scroll. Past either end it stays where it was, while alpha and size
        // cross-fade between it and the shadow ball at the opposite end.
        float positionAndOffset = pos + offset;
        if (positionAndOffset < 0) {
            //mCurrentPage首位文案，右移
            if (offset < -1) {
                offset = -1;
            }

            // E.g. offset -0.3 with scaleFactor 1.2 gives alpha 0.7 (byte 178) and scale 1 -
            // 0.1667 * 0.3 = 0.95. The shadow at the last dot then gets alpha byte 76 and radius
            // divided by 0.95.
            float alphaOfCurrent = 1 + offset;
            float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * Math.abs(offset);

            int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
            fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);
            HnLogger.info(TAG, "setBallScaleAlpha " + alphaOfCurrent + "," + scaleOfCurrent);
            // Shadow appears on the last dot, where scrolling backward from the first page wraps
            // to.
            fusionView.updateMinorBallPosition(dotCenterXs[dotCenterXs.length - 1], centerY, SHADOW_TAG);

            int target2 =
                    ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
            fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);
        } else if (positionAndOffset > dotCenterXs.length - 1) {
            // Clamp so the alpha values computed from offset stay within 0..1.
            if (offset > 1) {
                offset = 1;
            }

            // If the selection has already wrapped to the first page, the current ball fades in as
            // offset grows and the shadow on the last dot fades out.
            if (mCurrentPage == 0) {
                //mCurrentPage首位文案，左移
                float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * (1 - offset);
                float alphaOfCurrent = offset;
                int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
                fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);
                fusionView.updateMinorBallPosition(dotCenterXs[dotCenterXs.length - 1], centerY, SHADOW_TAG);

                int target2 =
                        ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
                fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);

                HnLogger.info(TAG, "setBallScaleAlpha first " + alphaOfCurrent + "," + scaleOfCurrent);
            } else {
                //mCurrentPage末位文案，左移
                float alphaOfCurrent = 1 - offset;
                float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * offset;

                int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
                fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);

                fusionView.updateMinorBallPosition(dotCenterXs[0], centerY, SHADOW_TAG);
                int target2 =
                        ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
                fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);

                HnLogger.info(TAG, "setBallScaleAlpha last " + alphaOfCurrent + "," + scaleOfCurrent);
            }
        } else {
            // Normal case: the ball sits at a fractional slot. E.g. first centre 14.4, step 14 and
            // position 1.5 give x = 35.4.
            fusionView.updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize) * positionAndOffset,
                    centerY, CURRENT_TAG);
        }
    }

    /**
     * @param pos    pos
     * @param offset offset
     */
    private void updateVerticalCycleBalls(int pos, float offset) {
        // Vertical mirror of updateHorizontalCycleBalls: the same alpha and scale formulas,
        // applied along verticalDotCenterYs at verticalCenterX.
        float positionAndOffset = pos + offset;
        if (positionAndOffset < 0) {
            //mCurrentPage首位文案，右移
            if (offset < -1) {
                offset = -1;
            }

            float alphaOfCurrent = 1 + offset;
            float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * Math.abs(offset);

            HnLogger.info(TAG, "setBallScaleAlpha " + alphaOfCurrent + "," + scaleOfCurrent);
            int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
            fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);
            fusionView
                    .updateMinorBallPosition(verticalCenterX, verticalDotCenterYs[verticalDotCenterYs.length - 1],
                            SHADOW_TAG);

            int target2 =
                    ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
            fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);
        } else if (positionAndOffset > verticalDotCenterYs.length - 1) {
            if (offset > 1) {
                offset = 1;
            }

            // The selection has already wrapped to page 0: the current ball fades in, and the
            // shadow at the last dot fades out.
            if (mCurrentPage == 0) {
                //mCurrentPage首位文案，左移
                float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * (1 - offset);
                float alphaOfCurrent = offset;

                int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
                fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);

                fusionView.updateMinorBallPosition(verticalCenterX,
                        verticalDotCenterYs[verticalDotCenterYs.length - 1], SHADOW_TAG);

                int target2 =
                        ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
                fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);

                HnLogger.info(TAG, "setBallScaleAlpha first " + alphaOfCurrent + "," + scaleOfCurrent);
            } else {
                //mCurrentPage末位文案，左移
                float alphaOfCurrent = 1 - offset;
                float scaleOfCurrent = 1 + (1 / scaleFactor - 1) * offset;

                int target = ColorUtils.setAlphaComponent(mSelectedColour, (int) (alphaOfCurrent * 255));
                fusionView.setSelectedColorByTag(target, selectedDotRadius * scaleOfCurrent, CURRENT_TAG);

                HnLogger.info(TAG, "setBallScaleAlpha " + alphaOfCurrent + "," + scaleOfCurrent);
                fusionView.updateMinorBallPosition(verticalCenterX, verticalDotCenterYs[0], SHADOW_TAG);

                int target2 =
                        ColorUtils.setAlphaComponent(mSelectedColour, (int) ((1 - alphaOfCurrent) * 255));
                fusionView.setSelectedColorByTag(target2, selectedDotRadius * (1 / scaleOfCurrent), SHADOW_TAG);
            }
        } else {
            fusionView.updateMinorBallPosition(verticalCenterX,
                    verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * positionAndOffset, CURRENT_TAG);
        }
    }

    private void layoutPageText() {
        int paddingLeft = this.getPaddingLeft();
        int viewWidth = this.getWidth();
        int paddingRight = this.getPaddingRight();
        // Centres the label in the width left after padding; Paint.Align.CENTER makes drawText
        // treat x as the text centre.
        textCenterX = paddingLeft + (viewWidth - paddingRight - paddingLeft) / HALF_DIVISOR;

        float paddingTop = this.getPaddingTop();
        // Puts the text box right under the top margin. E.g. paddingTop 0, margins 8 and 8, and
        // textHeight 20 give a baseline of 28 - bottom, so the text spans y 8 to 28.
        textBaseline = paddingTop + (mTopMargin + textHeight + mBottomMargin) / HALF_DIVISOR + (textHeight / HALF_DIVISOR)
                - fontMetrics.bottom;
        setCurrentPageImmediate();
    }

    /**
     * Called on every measure, size change and rebuild. The fish-eye step runs on freshly even
     * centres, so its displacement never builds up across passes.
     */
    private void recalculatePositions() {
        if (showAsDot) {
            if (isHorizontal()) {
                calculateHorizontalDotPositions();
                applyFishEyeEffect();
            } else {
                calculateVerticalDotPositions();
            }
        } else {
            layoutPageText();
        }
    }

    /**
     * Fills the freshly added child; onLayout calls it only after addBallView. Unselected dots are
     * created first, then the double, current and shadow balls.
     */
    private void createDots() {
        HnLogger.info(TAG, "combineData" + mPageCount);
        fusionView.setSelectedColor(mSelectedColour, selectedDotRadius);
        fusionView.setUnselectedColor(mUnselectedColour, unselectedDotSize);

        if (isHorizontal()) {
            if (dotCenterXs == null || dotCenterXs.length <= 0) {
                return;
            }
            for (int i = 0; i < dotCenterXs.length; i++) {
                // A custom dot takes index 0 first, so an add icon at the start is not drawn
                // together with it.
                if (i == 0 && hasCustomDot) {
                    fusionView.createCustomDot(dotCenterXs[i], centerY, unselectedDotSize, customDrawable,
                            useCustomIconHeight);
                } else if ((i == 0 && hasStartAddIcon) || (i == dotCenterXs.length - 1 && hasEndAddIcon
                        && !hasCustomDot)) {
                    // The add icon is tinted with the unselected colour so it matches the plain
                    // dots.
                    Drawable drawable = getResources().getDrawable(R.drawable.icsvg_add_filled);
                    drawable.setTint(mUnselectedColour);
                    fusionView.createCustomDot(dotCenterXs[i], centerY, unselectedDotSize, drawable, false);
                } else {
                    fusionView.createDot(dotCenterXs[i], centerY, unselectedDotSize, 0, String.valueOf(i));
                }
            }

            // An out-of-range page falls back to the first dot.
            int current = (mCurrentPage >= 0 && mCurrentPage < dotCenterXs.length) ? mCurrentPage : 0;

            if (dotType == DOUBLE_DOT_FLAG) {
                int doubleStart = mCurrentPage;
                // The double ball needs a slot at doubleStart + 1. On the last page both balls
                // restart at 0, e.g. with 5 pages and page 4 they land on dots 0 and 1.
                if (doubleStart < 0 || doubleStart >= dotCenterXs.length - 1) {
                    doubleStart = 0;
                }
                fusionView.createDot(dotCenterXs[doubleStart + 1], centerY, selectedDotRadius, 0, DOUBLE_TAG);
                current = doubleStart;
            }

            fusionView.createDot(dotCenterXs[current], centerY, selectedDotRadius, 0, CURRENT_TAG);

            // The shadow ball is created on the current dot with colour 0, which is fully
            // transparent, so it stays hidden until wrap-around scrolling raises its alpha.
            if (shouldDrawShadowBall()) {
                fusionView.createDot(dotCenterXs[current], centerY, selectedDotRadius, 0, SHADOW_TAG);
                fusionView.setSelectedColorByTag(0, selectedDotRadius, SHADOW_TAG);
            }
        } else {
            if (verticalDotCenterYs == null || verticalDotCenterYs.length <= 0) {
                return;
            }

            // The vertical layout uses plain dots only; no custom or add icons are created here.
            for (int i = 0; i < mPageCount; i++) {
                fusionView.createDot(verticalCenterX, verticalDotCenterYs[i], unselectedDotSize, 0, String.valueOf(i));
            }

            int currentDotPageNumber =
                    (mCurrentPage >= 0 && mCurrentPage < verticalDotCenterYs.length) ? mCurrentPage : 0;

            if (dotType == DOUBLE_DOT_FLAG) {
                int doubleStart = mCurrentPage;
                if (doubleStart < 0 || doubleStart >= verticalDotCenterYs.length - 1) {
                    doubleStart = 0;
                }
                fusionView
                        .createDot(verticalCenterX, verticalDotCenterYs[doubleStart + 1], selectedDotRadius, 0,
                                DOUBLE_TAG);
                currentDotPageNumber = doubleStart;
            }

            fusionView
                    .createDot(verticalCenterX, verticalDotCenterYs[currentDotPageNumber], selectedDotRadius, 0,
                            CURRENT_TAG);
            if (shouldDrawShadowBall()) {
                fusionView
                        .createDot(verticalCenterX, verticalDotCenterYs[currentDotPageNumber], selectedDotRadius, 0,
                                SHADOW_TAG);
                fusionView.setSelectedColorByTag(0, selectedDotRadius, SHADOW_TAG);
            }
        }
    }

    /**
     * Padding, both margins and one selected dot diameter. E.g. margins 8 and 8 with
     * selectedDotSize 9.6 give 25.6.
     */
    private float getBallDesiredHeight() {
        float verticalMargin = mTopMargin + mBottomMargin;
        float selectedDot = selectedDotSize;
        return getPaddingTop() + getPaddingBottom() + selectedDot + verticalMargin;
    }

    /**
     * Total width of the ball area. E.g. 5 pages, dotSize 8, gap 6, ratio 1 and scale 1.2 give 64
     * + 1.6 + 19.2 = 84.8; double mode adds another 1.6.
     */
    private float getBallDesiredWidth() {
        float baseWidth = (mPageCount - 1) * dotGap * dotScaleRatio + mPageCount * dotSize;

        float addSize = selectedDotSize - dotSize;
        float baseBuffer;

        if (dotType == DOUBLE_DOT_FLAG) {
            baseBuffer = addSize * 2;
        } else {
            baseBuffer = addSize;
        }

        // One selected diameter at each end matches the first centre offset of selectedDotSize +
        // selectedDotRadius used by the position calculations.
        return baseWidth + baseBuffer + selectedDotSize * 2;
    }

    private int getNumberDesiredHeight() {
        int verticalMargin = mTopMargin + mBottomMargin;

        // E.g. a text height of 19.6 becomes 20 and 19.4 becomes 19.
        int textHeightInt = (int) (textHeight + HALF_FACTOR);
        return verticalMargin + textHeightInt + getPaddingTop() + getPaddingBottom();
    }

    private int getRealDesiredHeight() {
        int desiredHeight = (int) getBallDesiredHeight();
        return desiredHeight;
    }

    private int getRealDesiredWidth() {
        int ballWidth = (int) getBallDesiredWidth();
        return ballWidth;
    }

    /**
     * Reads the base sizes for the current orientation. The lines after the branch replace the
     * selectedDotSize read here with dotSize * scaleFactor.
     */
    private void loadDotDimensions() {
        Resources resources = getResources();
        if (isHorizontal()) {
            dotSize = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_dot_size);
            dotGap = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_gap);
            selectedDotSize = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_default_selected_dot_size);
            totalHeight = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_total_height);
        } else {
            dotSize = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_dot_size);
            dotGap = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_gap);
            selectedDotSize = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_selected_dot_size);
            totalHeight = resources.getDimensionPixelOffset(R.dimen.hwdotspageindicator_vertical_total_height);
        }
        selectedDotSize = dotSize * scaleFactor;
        unselectedDotSize = dotSize / HALF_DIVISOR;
        selectedDotRadius = unselectedDotSize * scaleFactor;
        // Without a reserved height a fixed margin is used. Otherwise the remaining space is
        // split, e.g. totalHeight 24 and selectedDotSize 9.6 give 7 above and 7 below.
        if (totalHeight <= 0) {
            mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
            mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        } else {
            mTopMargin = (int) ((totalHeight - selectedDotSize) / HALF_DIVISOR);
            mBottomMargin = mTopMargin;
        }
    }

    private void loadTextDimensions() {
        Resources resources = getResources();
        numTextSize = resources.getDimensionPixelSize(R.dimen.magic_text_size_body2);
        totalHeight = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_total_height);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(numTextSize);
        textPaint.setColor(numTextColour);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The typeface comes from a font family name stored as a string resource.
        Typeface numTextTypeface = Typeface.create(resources.getString(R.string.magic_text_font_family_regular),
                Typeface.NORMAL);
        textPaint.setTypeface(numTextTypeface);
        fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // Same margin rule as for dots but based on the text height, e.g. totalHeight 40 and
        // textHeight 20 give 10 and 10.
        if (totalHeight <= 0) {
            mTopMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
            mBottomMargin = resources.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        } else {
            mTopMargin = (int) ((totalHeight - textHeight) / HALF_DIVISOR);
            mBottomMargin = mTopMargin;
        }
    }

    private boolean isLayoutRtl() {
        boolean isLayoutRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        return isLayoutRtl;
    }

    private boolean isRtlLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Language codes are matched by substring; the view's own RTL layout direction also
        // counts.
        boolean isRtlSystemLangCompo1 = language.contains("ar") || language.contains("fa") || language.contains("iw");
        boolean isRtlSystemLangCompo2 = language.contains("ug") || language.contains("ur");
        return isRtlSystemLangCompo1 || isRtlSystemLangCompo2 || isLayoutRtl();
    }

    private boolean isHorizontal() {
        return orientation == LinearLayout.HORIZONTAL;
    }

    /**
     * Nothing is rebuilt before there are pages and a measured width. Otherwise the child is
     * detached, centres are recomputed and requestLayout leads to an onLayout that adds a new
     * child.
     */
    private void rebuildBalls() {
        if (mPageCount == 0 || getMeasuredWidth() == 0) {
            return;
        }
        if (fusionView != null) {
            fusionView.removeAllBall();
            removeView(fusionView);
        }
        ballViewAdded = false;
        recalculatePositions();
        setCurrentPageImmediate();
        requestLayout();
    }

    private boolean shouldUseRtl() {
        return rtlEnabled && isRtlLanguage();
    }

    private boolean shouldDrawShadowBall() {
        // Wrap-around fading needs cycling, a single selected ball, no icons, no fish-eye and
        // unscaled spacing.
        return supportCycle && dotType != DOUBLE_DOT_FLAG && !hasCustomDot && !hasStartAddIcon && !hasEndAddIcon
                && !fishEyeActive && dotScaleRatio == 1.0f;
    }

    private boolean isMoveEffectAllowed() {
        return enableMoveEffect && !hasCustomDot && !hasStartAddIcon && !hasEndAddIcon && !fishEyeActive
                && dotScaleRatio == 1.0f;
    }

    /**
     * The shift happens only on the first addition, so replacing the icon later does not move the
     * selection again; e.g. page 2 becomes slot 3.
     */
    public void addCustomDot(Drawable drawable) {
        if (!hasCustomDot) {
            mCurrentPage++;
        }
        hasCustomDot = true;
        this.customDrawable = drawable;
        rebuildBalls();
    }

    public Drawable getCustomDrawable() {
        return customDrawable;
    }

    public int getDotType() {
        int dotType = this.dotType;
        return dotType;
    }

    /**
     * Truncated ball-area width; setFishEyeEffectTouchX uses it to find the left edge of the
     * centred area.
     */
    public int getRealWidth() {
        float ballDesiredWidth = getBallDesiredWidth();
        return (int) ballDesiredWidth;
    }

    protected void initData(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads the styled attributes; typedArray must be recycled before the dimension loaders
        // run.
        TypedArray typedArray = context
            .obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator, defStyleAttr, 0);
        // mIsForcedVertical still holds its field initializer here, since initData runs from the
        // constructor.
        this.orientation = mIsForcedVertical ? LinearLayout.VERTICAL
                : typedArray.getInt(R.styleable.HwDotsPageIndicator_hnOrientation, LinearLayout.HORIZONTAL);
        this.dotType = typedArray.getInt(R.styleable.HwDotsPageIndicator_hnDotType, SINGLE_DOT_FLAG);
        this.mIsAutoPlay = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsAutoPlay, false);
        this.mUnselectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwUnselectedDotColor,
                ContextCompat.getColor(getContext(), R.color.magic_pageindicator_dot_normal));
        this.mSelectedColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwSelectedDotColor,
                ContextCompat.getColor(getContext(), R.color.magic_accent));
        this.showAsDot = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hwIsShowAsDot, true);
        this.numTextColour = typedArray.getColor(R.styleable.HwDotsPageIndicator_hwNumTextColor,
                ContextCompat.getColor(getContext(), R.color.magic_selector_text_secondary));
        this.scaleFactor = typedArray.getFloat(R.styleable.HwDotsPageIndicator_hwScaleFactor, DEFAULT_SCALE_FACTOR);
        // A factor below 1 would make selected dots smaller than unselected ones, so construction
        // fails.
        if (scaleFactor < 1) {
            throw new IllegalArgumentException("The scale factor must not be less than 1");
        }
        this.hasStartAddIcon = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hnHasStartAddIcon, false);
        this.hasEndAddIcon = typedArray.getBoolean(R.styleable.HwDotsPageIndicator_hnHasEndAddIcon, false);

        this.customDrawable = typedArray.getDrawable(R.styleable.HwDotsPageIndicator_hnCustomIcon);
        // Unlike addCustomDot, an icon from attributes sets hasCustomDot without changing
        // mCurrentPage.
        if (customDrawable != null) {
            hasCustomDot = true;
        }

        typedArray.recycle();

        if (showAsDot) {
            loadDotDimensions();
        } else {
            loadTextDimensions();
        }
    }

    protected boolean isSupportCycle() {
        boolean supportCycle = this.supportCycle;
        return supportCycle;
    }

    /**
     * Both package methods forward to the child's recoverMinorBallAnimation when the child exists.
     */
    void restoreBallAnimation() {
        if (fusionView != null) {
            fusionView.recoverMinorBallAnimation();
        }
    }

    void resumeBallAnimation() {
        if (fusionView != null) {
            fusionView.recoverMinorBallAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        HnLogger.debug(TAG, "onDraw");

        if (mPageCount <= 0) {
            return;
        }

        // Dots are drawn by the child view, so onDraw only paints the text label.
        if (showAsDot) {
            return;
        } else {
            drawNumText(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        HnLogger.debug(TAG, "onLayout: " + changed + "l : " + l + ",isAddView = " + ballViewAdded);

        // ViewGroups skip onDraw by default; clearing the flag lets the text label be drawn.
        setWillNotDraw(false);
        if (!showAsDot) {
            return;
        }

        // The child is built only once per rebuild; later layout passes leave it alone.
        if (ballViewAdded) {
            return;
        }

        if (isHorizontal()) {
            // No centres yet means the view had no measured width, so building waits for a later
            // layout pass.
            if (dotCenterXs == null) {
                return;
            }
            addBallView();
            fusionView.removeAllBall();
            createDots();
            restoreBallAnimation();
            ballViewAdded = true;
        } else {
            if (verticalDotCenterYs == null) {
                return;
            }
            addBallView();
            fusionView.removeAllBall();
            createDots();
            restoreBallAnimation();
            ballViewAdded = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (showAsDot) {
            if (isHorizontal()) {
                int idealHeight = getRealDesiredHeight();
                int idealWidth = getRealDesiredWidth();
                // Horizontal: an exact height is kept, otherwise the height is the ball area's
                // height.
                int computedHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : idealHeight;
                setMeasuredDimension(widthMeasureSpec, computedHeight);
            } else {
                int idealHeight = getRealDesiredHeight();
                int idealWidth = getRealDesiredWidth();
                // Vertical: the child's axes are swapped in addBallView, so the ball-area height
                // serves as the width here.
                int computedWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : idealHeight;
                setMeasuredDimension(computedWidth, heightMeasureSpec);
            }
        } else {
            int idealHeight = getNumberDesiredHeight();
            int idealWidth = (int) getBallDesiredWidth();
            // Text mode keeps the given width and uses the text height plus margins and padding.
            setMeasuredDimension(widthSize, idealHeight);
        }

        // Centres are recomputed on every measure so they follow the new measured size and dot
        // parameters.
        recalculatePositions();
    }

    /**
     * 页面滑动
     *
     * @param pos               位置
     * @param positionOffset    偏移
     * @param positionOffsetPx  像素偏移
     */
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPx) {
        HnLogger.debug(TAG, "onPageScrolled position = " + pos + "," + positionOffset + ","
                + positionOffsetPx);

        if (fusionView == null) {
            return;
        }

        // With a custom dot, position -1 would map to the icon slot and is ignored; other
        // positions shift by one to skip the icon.
        if (hasCustomDot && pos == -1) {
            return;
        }

        if (hasCustomDot) {
            pos++;
        }

        if (isHorizontal()) {
            if (dotCenterXs == null || dotCenterXs.length <= 0) {
                return;
            }

            if (shouldDrawShadowBall()) {
                updateHorizontalCycleBalls(pos, positionOffset);
            } else {
                // Without wrap-around the ball follows the fractional position and the next dot is
                // pushed aside. E.g. pos 1, offset 0.25 places it 1.25 steps from the first
                // centre.
                fusionView.updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize) * (pos
                        + positionOffset), centerY, CURRENT_TAG);
                updateHorizontalBallPosition(pos, positionOffset);

                // The double ball moves one slot ahead and pushes its own neighbour.
                if (dotType == DOUBLE_DOT_FLAG) {
                    fusionView.updateMinorBallPosition(
                            dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + 1 + positionOffset),
                            centerY, DOUBLE_TAG);

                    updateHorizontalBallPosition(pos + 1, positionOffset);
                }
            }
        } else {
            if (verticalDotCenterYs == null || verticalDotCenterYs.length <= 0) {
                return;
            }
            if (shouldDrawShadowBall()) {
                updateVerticalCycleBalls(pos, positionOffset);
            } else {
                this.fusionView.updateMinorBallPosition(
                        verticalCenterX,
                        verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + positionOffset),
                        CURRENT_TAG);
                updateVerticalBallPosition(pos, positionOffset);

                if (dotType == DOUBLE_DOT_FLAG) {
                    this.fusionView.updateMinorBallPosition(
                            verticalCenterX,
                            verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (pos + 1 + positionOffset),
                            DOUBLE_TAG);
                    updateVerticalBallPosition(pos + 1, positionOffset);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the new size before recalculating, because the position code reads the measured
        // width and height.
        this.setMeasuredDimension(w, h);
        recalculatePositions();
    }

    public void removeCustomDot() {
        // This undoes the +1 shift that was applied while the custom dot was present.
        if (hasCustomDot) {
            mCurrentPage--;
        }
        this.hasCustomDot = false;
        rebuildBalls();
    }

    /**
     * 点间距缩放动画
     *
     * @param targetRatio  target ratio
     * @param duration     动画时长
     */
    public void scaleDotsDistance(float targetRatio, long duration) {
        // Cancelling first stops two animators from writing dotScaleRatio at the same time.
        if (distanceAnimator != null && distanceAnimator.isRunning()) {
            distanceAnimator.cancel();
        }
        distanceAnimator = ValueAnimator.ofFloat(dotScaleRatio, targetRatio);
        distanceAnimator.setInterpolator(new HwFastOutSlowInInterpolator());
        distanceAnimator.setDuration(duration);
        distanceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Every frame rebuilds the child with the new spacing; while the ratio is not 1.0
                // the shadow and move effects stay off.
                dotScaleRatio = (float) animation.getAnimatedValue();
                rebuildBalls();
            }
        });
        distanceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }


            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Pins the exact target so the interpolated value's rounding cannot leave a ratio
                // slightly off 1.0.
                dotScaleRatio = targetRatio;
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        distanceAnimator.start();
    }

    public void setAddIcon(boolean hasAddIcon) {
        // Applies the same flag to both ends.
        setAddIcon(hasAddIcon, hasAddIcon);
    }

    public void setColors(@ColorInt int unselectedColor, @ColorInt int selectedColor) {
        // Unchanged colours skip the costly rebuild.
        if (mUnselectedColour == unselectedColor && mSelectedColour == selectedColor) {
            return;
        }
        this.mUnselectedColour = unselectedColor;
        this.mSelectedColour = selectedColor;
        rebuildBalls();
    }

    /**
     * Only text mode keeps a label. E.g. index 2 of 5 gives "3/5", or "5/3" when RTL applies.
     */
    protected void setCurrentPageImmediate() {
        if (!showAsDot) {
            if (shouldUseRtl()) {
                pageText = String.valueOf(mPageCount) + "/" + String.valueOf(mCurrentPage + 1);
            } else {
                pageText = String.valueOf(mCurrentPage + 1) + "/" + String.valueOf(mPageCount);
            }
        }
    }

    /**
     * Multiplies the current sizes, so calls compound: two calls with 2 give four times the size.
     * Neither the gap nor the margins change, and nothing rebuilds until another call does.
     */
    public void setDotScale(float scaleRatio) {
        unselectedDotSize = unselectedDotSize * scaleRatio;
        dotSize = dotSize * scaleRatio;
        selectedDotRadius = selectedDotRadius * scaleRatio;
        selectedDotSize = selectedDotSize * scaleRatio;
    }

    public void setDotType(int type) {
        this.dotType = type;
        rebuildBalls();
    }

    public void setEnableMoveEffection(boolean enable) {
        // Read at each scroll callback, so it takes effect without a rebuild.
        this.enableMoveEffect = enable;
    }

    public void setEyeEffectSelectListener(EyeEffectSelectListener eyeEffectSelectListener) {
        this.eyeEffectListener = eyeEffectSelectListener;
    }

    public void setFishEyeEffectTouchX(float touchX) {
        // Converts a window x into a position relative to the left of the centred ball area. E.g.
        // view left 100, width 300 and real width 84 give 100 + 108, so a touch at 250 becomes 42.
        int[] location = new int[2];
        getLocationInWindow(location);

        int viewX = location[0];
        int viewCenterX = getWidth() / 2;
        int realCenterX = viewCenterX - getRealWidth() / 2;

        this.fishEyeTouchX = touchX - (viewX + realCenterX);
        this.fishEyeActive = true;
        rebuildBalls();
    }

    public void setGap(int gap) {
        // No rebuild here; the new gap applies at the next measure or rebuild.
        dotGap = gap;
    }

    public void setIsShowAsDot(boolean isShow) {
        if (showAsDot == isShow) {
            return;
        } else {
            this.showAsDot = isShow;
            // The text metrics are loaded at most once here, and dot mode reloads its own
            // dimensions and margins.
            if (textPaint == null) {
                loadTextDimensions();
            }
            if (isShow) {
                loadDotDimensions();
            }
            rebuildBalls();
        }
    }

    public void setNumTextColor(@ColorInt int tvColorTint) {
        // In dot mode the call is dropped and the colour is not stored.
        if (showAsDot) {
            return;
        }

        if (numTextColour == tvColorTint) {
            return;
        }

        numTextColour = tvColorTint;
        if (textPaint != null) {
            textPaint.setColor(tvColorTint);
        }

        this.invalidate();
    }

    public void setPageCount(int count) {
        HnLogger.info(TAG, "setPageCount: " + count);
        int realCount = this.mPageCount;
        // Unchanged counts are ignored. A count of 0 or 1 only detaches the child, so no indicator
        // shows for a single page.
        if (count != realCount && realCount >= 0) {
            if (count <= 1) {
                this.mPageCount = count;

                if (fusionView != null) {
                    fusionView.removeAllBall();
                    removeView(fusionView);
                }
            } else {
                this.mPageCount = count;
                rebuildBalls();
            }
        }
    }

    public void setRtlEnable(boolean enable) {
        if (rtlEnabled == enable) {
            return;
        }
        // Rebuilding is needed because the RTL flag is handed to the child only when it is
        // created.
        rtlEnabled = enable;
        rebuildBalls();
    }

    public void setSelectedColor(@ColorInt int colour) {
        if (mSelectedColour == colour) {
            return;
        }
        mSelectedColour = colour;
        rebuildBalls();
    }

    /**
     * 设置当前下标
     *
     * @param pageIndex index 当前下标
     */
    public void setSelectedPage(int pageIndex) {
        HnLogger.info(TAG, "setSelectedPage " + pageIndex + ", mPageCount = " +
                mPageCount + ",mCurrentPage = " + mCurrentPage);
        if (mPageCount == 0) {
            return;
        }
        // Indexes at or beyond the count wrap, e.g. 7 of 5 gives 2, which becomes slot 3 with a
        // custom dot; negative indexes are not wrapped.
        pageIndex = pageIndex >= mPageCount ? (pageIndex % mPageCount) : pageIndex;
        mCurrentPage = hasCustomDot ? (pageIndex + 1) : pageIndex;

        setCurrentPageImmediate();

        if (showAsDot && fusionView != null) {
            if (isHorizontal()) {
                if (dotCenterXs != null && dotCenterXs.length > 0) {
                    // Jumps the current ball straight to its slot; unlike scrolling, no neighbour
                    // dot is pushed.
                    fusionView.updateMinorBallPosition(
                            dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize) * mCurrentPage,
                            centerY, CURRENT_TAG);
                    if (dotType == DOUBLE_DOT_FLAG) {
                        fusionView.updateMinorBallPosition(
                                dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize) * (mCurrentPage + 1),
                                centerY, DOUBLE_TAG);
                    }
                }
            } else {
                if (verticalDotCenterYs != null && verticalDotCenterYs.length > 0) {
                    fusionView
                            .updateMinorBallPosition(verticalCenterX,
                                    verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * mCurrentPage,
                                    CURRENT_TAG);
                    if (dotType == DOUBLE_DOT_FLAG) {
                        fusionView.updateMinorBallPosition(
                                verticalCenterX,
                                verticalDotCenterYs[0] + (dotGap * dotScaleRatio + dotSize) * (mCurrentPage + 1),
                                DOUBLE_TAG);
                    }
                }
            }

            // Restores a fully opaque current ball and a transparent shadow, undoing any partial
            // cross-fade left from wrap-around scrolling.
            if (shouldDrawShadowBall()) {
                fusionView.setSelectedColorByTag(mSelectedColour, selectedDotRadius, CURRENT_TAG);
                fusionView.setSelectedColorByTag(0, selectedDotRadius, SHADOW_TAG);
            }
        }

        invalidate();
    }

    protected void setSupportCycle(boolean supportCycle) {
        // No rebuild; the shadow ball is only created in createDots.
        this.supportCycle = supportCycle;
    }

    public void setUnselectedColor(@ColorInt int unselectColor) {
        if (this.mUnselectedColour == unselectColor) {
            return;
        } else {
            mUnselectedColour = unselectColor;
            rebuildBalls();
        }
    }

    public void setUseCustomIconHeight(boolean enable) {
        this.useCustomIconHeight = enable;
    }

    public void stopFishEyeEffect() {
        // Rebuilding recomputes even spacing, so the dots return to their normal places.
        fishEyeActive = false;
        rebuildBalls();
    }

    public void setAddIcon(boolean hasStartAddIcon, boolean hasEndAddIcon) {
        if (this.hasStartAddIcon == hasStartAddIcon && this.hasEndAddIcon == hasEndAddIcon) {
            return;
        }

        this.hasStartAddIcon = hasStartAddIcon;
        this.hasEndAddIcon = hasEndAddIcon;
        rebuildBalls();
    }

    private void addBallView() {
        // A new child is made on each rebuild; it receives the current RTL setting at creation.
        fusionView = new HnFusionViewV2(getContext());
        fusionView.setShouldRTL(shouldUseRtl());

        LayoutParams layoutParams;
        if (isHorizontal()) {
            // Vertical swaps the two sizes, so the child is tall and narrow.
            layoutParams = new LayoutParams((int) getBallDesiredWidth(), (int) getBallDesiredHeight());
        } else {
            layoutParams = new LayoutParams((int) getBallDesiredHeight(), (int) getBallDesiredWidth());
        }

        layoutParams.gravity = Gravity.CENTER;

        // Turning off clipping lets scaled balls that cross the child's bounds still draw.
        fusionView.setClipChildren(false);
        fusionView.setClipToPadding(false);

        addView(fusionView, layoutParams);
    }

    private void drawNumText(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning(TAG, "drawNumText, the canvas is null.");
            return;
        }

        HnLogger.info(TAG, "drawNumText" + pageText + "   " + textCenterX + "  " + textBaseline);
        canvas.drawText(pageText, textCenterX, textBaseline, textPaint);
    }

    /**
     * 计算横向指示点位置
     *
     */
    private void calculateHorizontalDotPositions() {
        // Without a measured width the centres stay unset, which makes onLayout postpone building
        // the balls.
        if (getMeasuredWidth() == 0) {
            return;
        }

        dotCenterXs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            // x_i = selectedDotSize + selectedDotRadius + i * step. E.g. 9.6 + 4.8 + i * 14 gives
            // 14.4, 28.4, 42.4 and so on.
            dotCenterXs[i] = selectedDotSize + selectedDotRadius + i * (dotSize + dotGap * dotScaleRatio);
        }

        float desiredHeight = getBallDesiredHeight();
        // Balls are centred vertically within the ball-area height.
        centerY = desiredHeight / HALF_DIVISOR;
        setCurrentPageImmediate();
    }

    private void updateHorizontalBallPosition(int pos, float offset) {
        if (!isMoveEffectAllowed()) {
            return;
        }

        if (shouldDrawShadowBall()) {
            if (pos == dotCenterXs.length - 1 && offset > 0) {
                return;
            }

            if (pos == 0 && offset < 0) {
                return;
            }
        }

        if (offset > 0.5) {
            int targetPos = (int) Math.ceil(pos + offset);
            if (offset < 0.8333333333333334) {
                float targetOffset = 1 - (offset - 0.5F) / 2;

                HnLogger.info(TAG, "targetPos = " + targetPos + ", targetOffset = " + targetOffset);
                fusionView
                        .updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize)
                                        * (pos + targetOffset), centerY,
                                String.valueOf(targetPos));
            } else {
                fusionView
                        .updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize)
                                * (pos + offset), centerY, String.valueOf(targetPos));
                HnLogger.info(TAG, "targetPos = " + targetPos + "," + "together");
            }
        } else if (offset < 0.5 && offset > 0) {
            if (offset > 0.1666666666666667) {
                float targetOffset = (float) ((0.5 - offset) * 0.5);

                HnLogger.info(TAG, "targetPos = " + pos + ", targetOffset = " + targetOffset);
                fusionView
                        .updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize)
                                * (pos + targetOffset), centerY, String.valueOf(pos));
            } else {
                fusionView.updateMinorBallPosition(dotCenterXs[0] + (dotGap * dotScaleRatio + dotSize)
                                * (pos + offset), centerY,
                        String.valueOf(pos));
                HnLogger.info(TAG, "targetPos = " + pos + "," + "together");
            }
        }
    }

    /**
     * 计算竖向指示点位置
     *
     */
    private void calculateVerticalDotPositions() {
        int cX = getPaddingLeft();
        int cY = getPaddingTop();
        cX = getMeasuredHeight() - getPaddingBottom() - (int) (getBallDesiredWidth());

        verticalDotCenterYs = new float[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            // Same spacing formula as the horizontal centres, applied along y.
            verticalDotCenterYs[i] = selectedDotSize + selectedDotRadius + i * (dotSize + dotGap * dotScaleRatio);
        }

        // Balls are centred across the column, whose width is the ball-area height.
        verticalCenterX = getBallDesiredHeight() / 2;
        setCurrentPageImmediate();
    }

    private void applyFishEyeEffect() {
        HnLogger.info(TAG, "calculateFishEyeEffect " + fishEyeActive + ", mTouchX = " + fishEyeTouchX);

        if (isHorizontal() && fishEyeActive) {
            // Clamping keeps the touch within the dot span so the weight sum below stays tied to
            // the two ends.
            int length = dotCenterXs.length - 1;
            if (fishEyeTouchX <= dotCenterXs[0]) {
                fishEyeTouchX = dotCenterXs[0];
            } else if (fishEyeTouchX >= dotCenterXs[length]) {
                fishEyeTouchX = dotCenterXs[length];
            }

            fishEyeWeights = new float[mPageCount];
            int position = 0;
            for (int i = 0; i < dotCenterXs.length; i++) {
                // Weights come from the evenly spaced centres; dots 0 and length keep their places
                // because their own formulas return the original values.
                fishEyeWeights[i] = (float) Math.pow(Math.abs(fishEyeTouchX - dotCenterXs[i]), FISH_EYE_EXPONENT);
                // position is the dot whose interval [x_i, x_{i+1}) holds the touch, or the last
                // dot at the right end.
                if (i < dotCenterXs.length - 1 && dotCenterXs[i] <= fishEyeTouchX
                        && fishEyeTouchX < dotCenterXs[i + 1]) {
                    position = i;
                } else if (i == dotCenterXs.length - 1 && dotCenterXs[i] <= fishEyeTouchX) {
                    position = i;
                }
            }

            float maxDistance = dotCenterXs[length] - dotCenterXs[0];
            float totalWeight = fishEyeWeights[0] + fishEyeWeights[length];
            // Scales weights to pixels so the ends stay fixed. E.g. centres 0, 10, 20 with the
            // touch at 0 give weights 0, 3.98 and 6.03, and dot 1 moves to about 13.2.
            float ratio = maxDistance / totalWeight;

            for (int i = 0; i < dotCenterXs.length; i++) {
                if (i <= position) {
                    // Dots up to the touched one are placed from the left end and the rest from
                    // the right end; this widens the gaps near the touch.
                    dotCenterXs[i] = dotCenterXs[0] + (fishEyeWeights[0] - fishEyeWeights[i]) * ratio;
                } else {
                    dotCenterXs[i] = dotCenterXs[length] + (fishEyeWeights[i] - fishEyeWeights[length]) * ratio;
                }
            }

            if (eyeEffectListener != null) {
                // Fires on every recalculation while active, including each measure pass.
                eyeEffectListener.onEyeEffectSelect(position);
            }
        }
    }

    /**
     * Does nothing here; the class never calls it.
     */
    protected void startDotsAnimation() {
    }

    /**
     * 鱼眼效果选中回调
     *
     */
    public interface EyeEffectSelectListener {
        /**
         * 鱼眼效果选中回调
         *
         * @param position 选中下标
         */
        void onEyeEffectSelect(int position);
    }

}
