package com.hihonor.uimodule.animator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import com.hihonor.uimodule.view.BottomFadingScrollView;
import com.hihonor.uimodule.view.GeneralDisplayView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * animator factory class.
 */
public final class AnimatorFactory {
    /**
     * The class holds only static factories and cannot be instantiated.
     */
    private AnimatorFactory() {
    }

    /**
     * Gets reset translationY animator instance.
     *
     * @param view translation view.
     * @return reset translationY animator instance
     */
    public static Animator createResetTranslationYAnimator(View view) {
        if (view == null) {
            // Null input still returns a non-null, targetless animator, so callers can start or
            // add it without a check. The other factories follow the same rule.
            return new ObjectAnimator();
        }
        // With a single value, the start is the view's translationY when the animator starts, so
        // this eases any offset back to 0.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 0);
        translationYAnimator.setDuration(460);
        translationYAnimator.setInterpolator(new FastOutSlowInInterpolator());
        return translationYAnimator;
    }

    /**
     * Gets expand animator instance.
     *
     * @param activity activity root activity.
     * @param view view of expand animation.
     * @return expand animator instance.
     */
    public static Animator createExpandAnimator(Activity activity, View view) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        // The view becomes visible when the animator is built. Until the first update it keeps
        // whatever height its layout params already hold.
        view.setVisibility(View.VISIBLE);
        int viewHeight = UiAdaptUtils.measureViewHeight(view);
        // The height grows from 0 to the measured height. The listener needs non-null layout
        // params.
        ValueAnimator showAnimator = ValueAnimator.ofInt(0, viewHeight);
        showAnimator.addUpdateListener(showAnimation ->
                applyExpandHeight(view, showAnimation));
        showAnimator.setDuration(800L);
        showAnimator.setInterpolator(getPrimaryInterpolator(activity));
        return showAnimator;
    }

    /**
     * Gets reset translationY animator instance.
     *
     * @param activity activity root activity.
     * @param view translation view.
     * @return reset translationY animator instance.
     */
    public static Animator createTranslationResetAnimator(Activity activity, View view) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        ObjectAnimator translationResetAnimator = ObjectAnimator.ofFloat(view, "translationY", 0);
        translationResetAnimator.setDuration(800L);
        translationResetAnimator.setInterpolator(getPrimaryInterpolator(activity));
        return translationResetAnimator;
    }

    /**
     * Gets the primary interpolator.
     *
     * @param context context content.
     * @return the primary interpolator.
     */
    public static Interpolator getPrimaryInterpolator(Context context) {
        // Each call loads a new interpolator instance from the resource id, so the returned
        // instance is not shared between animators.
        return AnimationUtils.loadInterpolator(context, 34078893);
    }

    /**
     * Gets fade animator instance.
     *
     * @param activity activity root activity.
     * @param view fade view.
     * @param isFadeIn either fade in.
     * @return fade animator instance.
     */
    public static Animator createFadeAnimator(Activity activity, View view,  boolean isFadeIn) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        ObjectAnimator alphaAnimator;
        if (isFadeIn) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            alphaAnimator.setDuration(300L);
            alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
            alphaAnimator.setStartDelay(150L);
            // Alpha is set to 0 and the view made VISIBLE when the animator is built, not when it
            // starts, so the view is shown transparent through the 150 ms delay.
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            alphaAnimator.setDuration(280L);
            alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
            // onAnimationEnd also fires after cancel(), so the view ends GONE whether the fade
            // finishes or is cancelled. Its alpha is left where the fade stopped.
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }

        return alphaAnimator;
    }

    /**
     * Gets enter ViewGroup animator set instance.
     *
     * @param activity activity root activity.
     * @return enter animator set instance.
     */
    public static AnimationSet createEnterAnimationSet(Activity activity) {
        // With false, each child keeps its own interpolator. setDuration on the set is pushed down
        // to both children, so both run 500 ms.
        AnimationSet enterAnim = new AnimationSet(false);
        // A null activity yields an empty set, which animates nothing.
        if (activity == null) {
            return enterAnim;
        }
        Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setInterpolator(getSecondaryInterpolator(activity));
        // The translation starts 50 px below the final position (absolute pixels) and ends at 0.
        TranslateAnimation translateYAnimation = new TranslateAnimation(0, 0, 50, 0);
        translateYAnimation.setInterpolator(getPrimaryInterpolator(activity));
        enterAnim.setDuration(500L);
        enterAnim.addAnimation(translateYAnimation);
        enterAnim.addAnimation(alphaAnimation);
        return enterAnim;
    }

    /**
     * Gets fade in animator instance.
     *
     * @param activity activity root activity.
     * @param view fade view.
     * @return fade in animator instance.
     */
    public static Animator createFadeInAnimator(Activity activity, View view) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        // The view is shown transparent at creation and stays transparent through the 150 ms
        // delay.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimator.setDuration(800L);
        alphaAnimator.setInterpolator(getPrimaryInterpolator(activity));
        alphaAnimator.setStartDelay(150L);
        return alphaAnimator;
    }

    /**
     * Gets search top margin ValueAnimator instance.
     *
     * @param activity activity root activity.
     * @param targetView view whose top margin changes.
     * @param targetMarginValue top margin to animate to.
     * @return search top margin ValueAnimator instance.
     */
    private static ValueAnimator createTopMarginAnimator(Activity activity,
            View targetView, int targetMarginValue) {
        // The start margin is read when the animator is built, not when it starts, so later margin
        // changes before start() are ignored. The layout params must be MarginLayoutParams or the
        // cast throws. There is no null check here, so callers must pass a non-null view.
        int fromTopMargin = ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).topMargin;
        ValueAnimator topMarginAnim = ValueAnimator.ofInt(fromTopMargin, targetMarginValue);
        topMarginAnim.addUpdateListener(animation ->
                applyTopMargin(targetView, animation));
        topMarginAnim.setDuration(500L);
        topMarginAnim.setInterpolator(getTertiaryInterpolator(activity));
        return topMarginAnim;
    }

    /**
     * Gets tertiary interpolator.
     *
     * @param context context content.
     * @return tertiary interpolator.
     */
    private static Interpolator getTertiaryInterpolator(Context context) {
        // A new interpolator instance is loaded from the resource on every call.
        return AnimationUtils.loadInterpolator(context, AppResources.InterpolatorIds.tertiary);
    }

    /**
     * Gets the load app search card animator list instance.
     *
     * @param activity activity root activity.
     * @param searchView search layout.
     * @param isReversal isReversal
     * @return search card animator list.
     */
    public static List<Animator> createSearchCardHeightAnimators(Activity activity,
                    View searchView, boolean isReversal) {
        List<Animator> searchCardViewAnimators = new ArrayList<>();
        if (activity == null || searchView == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchCardViewAnimator is null");
            return searchCardViewAnimators;
        }
        // Heights are taken as 0.6 and 0.5325 of screen height. For a 2400 px height these are
        // 1440 and 1278.
        int sourceSearchViewHeight = UiAdaptUtils.getScreenHeightRatioPx(activity, 0.6F);
        int targetSearchViewHeight = UiAdaptUtils.getScreenHeightRatioPx(activity, 0.5325F);
        ValueAnimator cardViewHeightAnimator;
        // Reversal shrinks from the 0.6 height to the 0.5325 height over 500 ms. Otherwise the
        // card grows back over 400 ms.
        if (isReversal) {
            cardViewHeightAnimator = ValueAnimator.ofInt(sourceSearchViewHeight, targetSearchViewHeight);
            cardViewHeightAnimator.addUpdateListener(animation ->
                    applySearchCardHeight(searchView, animation));
            cardViewHeightAnimator.setDuration(500L);
        } else {
            cardViewHeightAnimator = ValueAnimator.ofInt(targetSearchViewHeight, sourceSearchViewHeight);
            cardViewHeightAnimator.addUpdateListener(animation ->
                    applySearchCardHeightReverse(searchView, animation));
            cardViewHeightAnimator.setDuration(400L);
        }
        cardViewHeightAnimator.setInterpolator(getTertiaryInterpolator(activity));
        searchCardViewAnimators.add(cardViewHeightAnimator);
        return searchCardViewAnimators;
    }

    /**
     * Gets the load app search translationY animator list instance.
     *
     * @param activity activity root activity.
     * @param translationLayout translation Layout.
     * @param secondLayout second layout.
     * @param isExpand non expand.
     * @param fromLayout from layout for expand statics
     * @return translationY animator list.
     */
    public static List<Animator> createSearchHeightTranslationAnimators(Activity activity,
                    View translationLayout, View secondLayout, boolean isExpand, View fromLayout) {
        List<Animator> searchTranslationYAnimatorList = new ArrayList<>();
        if (activity == null || translationLayout == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchTranslationYAnimatorList is null");
            return searchTranslationYAnimatorList;
        }
        // secondLayout and fromLayout are used without a null check, unlike translationLayout.
        int fromHeight = UiAdaptUtils.getViewHeight(secondLayout, fromLayout);
        if (isExpand) {
            // Both layouts are pinned to fromHeight before animating, so the shrink starts from a
            // known height and secondLayout keeps that height while translationLayout collapses.
            UiAdaptUtils.setViewHeight(translationLayout, fromHeight);
            UiAdaptUtils.setViewHeight(secondLayout, fromHeight);
            ValueAnimator translationYAnimator = ValueAnimator.ofInt(fromHeight, 0);
            translationYAnimator.addUpdateListener(animation ->
                    applyFadingHeight(fromHeight, translationLayout, animation));
            translationYAnimator.setDuration(500L);
            translationYAnimator.setInterpolator(getTertiaryInterpolator(activity));
            searchTranslationYAnimatorList.add(translationYAnimator);
            searchTranslationYAnimatorList.add(createTimedFadeOutAnimator(activity, translationLayout, 200L));
        } else {
            // Only secondLayout is pinned here. translationLayout grows from 0 through its own
            // update listener.
            UiAdaptUtils.setViewHeight(secondLayout, fromHeight);
            ValueAnimator translationYAnimator = ValueAnimator.ofInt(0, fromHeight);
            translationYAnimator.addUpdateListener(animation ->
                    applyCollapseHeight(translationLayout, animation));
            translationYAnimator.setDuration(400L);
            translationYAnimator.setInterpolator(getTertiaryInterpolator(activity));
            secondLayout.setVisibility(View.VISIBLE);
            translationLayout.setVisibility(View.VISIBLE);
            // The fade-in sets alpha 0 at creation, so making the view VISIBLE just above does not
            // flash it at full opacity. The 100 ms delay lets the height growth lead the fade.
            Animator alphaAnimator = createTimedFadeInAnimator(activity, translationLayout, 300L);
            alphaAnimator.setStartDelay(100L);
            searchTranslationYAnimatorList.add(alphaAnimator);
            searchTranslationYAnimatorList.add(translationYAnimator);
        }
        return searchTranslationYAnimatorList;
    }

    /**
     * Gets minimize bottomToolbar animator.
     *
     * @param activity activity root activity.
     * @param view scale view.
     * @return minimize animator set.
     */
    public static Animator createScaleToScreenAnimator(Activity activity, View view) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        AnimatorSet scaleToScreenAnimatorSet = new AnimatorSet();
        // The scale is screen width divided by the view's measured height, and it is applied to
        // both axes. For example, a 1080 px wide screen and a 120 px tall view give 9.0. A
        // measured height of 0 gives an infinite float scale rather than an exception.
        float scale = (float) UiAdaptUtils.getScreenWidth(activity) / (float) UiAdaptUtils.measureViewHeight(view);
        ValueAnimator bottomToolbarScaleToScreenAnimatorScaleX =
                ObjectAnimator.ofFloat(view, "scaleX", scale);
        ValueAnimator bottomToolbarScaleToScreenAnimatorScaleY =
                ObjectAnimator.ofFloat(view, "scaleY", scale);
        bottomToolbarScaleToScreenAnimatorScaleX.setDuration(800L);
        bottomToolbarScaleToScreenAnimatorScaleY.setDuration(800L);
        bottomToolbarScaleToScreenAnimatorScaleX.setInterpolator(getPrimaryInterpolator(activity));
        bottomToolbarScaleToScreenAnimatorScaleY.setInterpolator(getPrimaryInterpolator(activity));
        ValueAnimator bottomToolbarScaleToScreenAnimatorAlpha =
                ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        // The alpha lasts 80 ms against 800 ms of scaling, so the view is invisible for almost all
        // of the growth.
        bottomToolbarScaleToScreenAnimatorAlpha.setDuration(80);
        bottomToolbarScaleToScreenAnimatorAlpha.setInterpolator(new FastOutSlowInInterpolator());
        scaleToScreenAnimatorSet.playTogether(bottomToolbarScaleToScreenAnimatorScaleX,
                bottomToolbarScaleToScreenAnimatorScaleY, bottomToolbarScaleToScreenAnimatorAlpha);
        return scaleToScreenAnimatorSet;
    }

    /**
     * Gets the load app search card animator list instance.
     *
     * @param activity activity root activity.
     * @param searchView search layout.
     * @return search card animator list.
     */
    public static List<Animator> createSearchCardViewAnimators(Activity activity,
                    View searchView) {
        List<Animator> searchCardViewAnimators = new ArrayList<>();
        if (activity == null || searchView == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchCardViewAnimator is null");
            return searchCardViewAnimators;
        }
        int fromSearchViewTopMarginPx = searchView.getTop();
        // The current on-screen top is written into the top margin before the margin animator is
        // built, because createTopMarginAnimator reads the margin at creation. Moving this line
        // after that call would make the margin animation start from the old layout value.
        UiAdaptUtils.setTopMargin(searchView, fromSearchViewTopMarginPx);
        // The card shrinks from 0.5325 to 0.5 of screen height. For a 2400 px height that is 1278
        // down to 1200.
        int bigSearchViewHeight = UiAdaptUtils.getScreenHeightRatioPx(activity, 0.5325F);
        int smallSearchViewHeight = UiAdaptUtils.getScreenHeightRatioPx(activity, 0.5F);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(bigSearchViewHeight, smallSearchViewHeight);
        valueAnimator.addUpdateListener(animation ->
                applySearchCardViewHeight(searchView, animation));
        valueAnimator.setDuration(400L);
        valueAnimator.setInterpolator(getTertiaryInterpolator(activity));
        int toSearchViewTopMargin = ThemeUtils.getTextSizePx(activity, 33620314);
        // The margin animator comes first in the list, then the height animator.
        searchCardViewAnimators.add(createTopMarginAnimator(activity, searchView, toSearchViewTopMargin));
        searchCardViewAnimators.add(valueAnimator);
        return searchCardViewAnimators;
    }

    /**
     * Gets the load app search TurnBall animator list instance.
     *
     * @param activity activity root activity.
     * @param turnBall TurnBall
     * @param isExpand non expand.
     * @return search turn ball animator list.
     */
    public static List<Animator> createSearchTurnBallAnimators(Activity activity,
                    View turnBall, boolean isExpand) {
        List<Animator> searchTurnBallAnimatorList = new ArrayList<>();
        if (activity == null || turnBall == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchTurnBallAnimator is null");
            return searchTurnBallAnimatorList;
        }

        // Expand fades the ball in and collapse fades it out. Neither branch changes visibility.
        if (isExpand) {
            searchTurnBallAnimatorList.add(createFadeInAlphaAnimator(activity,turnBall));
        } else {
            searchTurnBallAnimatorList.add(createFadeOutAlphaAnimator(activity,turnBall));
        }
        return searchTurnBallAnimatorList;
    }

    /**
     * Gets the secondary interpolator.
     *
     * @param context context content.
     * @return the secondary interpolator.
     */
    public static Interpolator getSecondaryInterpolator(Context context) {
        // A new interpolator instance is loaded from the resource on every call.
        return AnimationUtils.loadInterpolator(context, 34078724);
    }

    /**
     * Gets the load app search fade animator list instance.
     *
     * @param activity activity root activity.
     * @param fadeView fade Layout.
     * @param reverseView reversal Layout.
     * @param isReversal isReversal
     * @return fade animator list.
     */
    public static List<Animator> createPairedFadeAnimators(Activity activity,
                    View fadeView, View reverseView, boolean isReversal) {

        List<Animator> searchFadeYAnimatorList = new ArrayList<>();
        if (activity == null || fadeView == null || reverseView == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchTranslationYAnimatorList is null");
            return searchFadeYAnimatorList;
        }

        if(isReversal) {
            // The incoming view is made visible first, and its fade sets alpha 0 at creation. The
            // outgoing view fades to 0 but is never hidden here, so it still takes up layout
            // space.
            reverseView.setVisibility(View.VISIBLE);
            searchFadeYAnimatorList.add(createTimedFadeOutAnimator(activity, fadeView, 200));

            searchFadeYAnimatorList.add(createTimedFadeInAnimator(activity,reverseView,300));
        } else {
            fadeView.setVisibility(View.VISIBLE);
            searchFadeYAnimatorList.add(createTimedFadeInAnimator(activity,fadeView,300));

            searchFadeYAnimatorList.add(createTimedFadeOutAnimator(activity, reverseView, 200));

        }

        return searchFadeYAnimatorList;
    }

    /**
     * Gets bottomToolbar height animator.
     *
     * @param activity activity root activity.
     * @param buttonView button view.
     * @param bottomToolbarInParent target view.
     * @return bottomToolbar height animator.
     */
    public static Animator createHeightSyncAnimator(Activity activity, View buttonView,
                    View bottomToolbarInParent) {
        // bottomToolbarInParent is not checked here. Only the update listener guards against null.
        if (activity == null || buttonView == null) {
            return new ObjectAnimator();
        }
        int searchViewTop = ThemeUtils.getTextSizePx(activity, 33620314);
        // The target is the included text layout height plus the same dimension resource used as
        // the search card's top margin. It starts from the toolbar's measured height.
        int layoutHeight = UiAdaptUtils.getIncludeTextViewLayoutHeight(activity, buttonView, bottomToolbarInParent);
        int targetHeight = layoutHeight + searchViewTop;
        int currentHeight = UiAdaptUtils.measureViewHeight(bottomToolbarInParent);
        ValueAnimator bottomToolbarHideAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
        bottomToolbarHideAnimator.addUpdateListener(animation -> applyScaledHeight(bottomToolbarInParent, animation));
        bottomToolbarHideAnimator.setDuration(530L);
        bottomToolbarHideAnimator.setInterpolator(getPrimaryInterpolator(activity));
        return bottomToolbarHideAnimator;
    }

    /**
     * Gets translationY animator instance.
     *
     * @param activity activity activity
     * @param view     translation view.
     * @param value    translate distance
     * @param duration duration of animator
     * @return translationY animator instance
     */
    public static Animator createTranslationYAnimator(Activity activity, View view, float value, long duration) {
        if (view == null || activity == null) {
            return new ObjectAnimator();
        }
        // The value is the absolute end translationY, not a delta from the current position.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", value);
        translationYAnimator.setInterpolator(getTertiaryInterpolator(activity));
        translationYAnimator.setDuration(duration);
        return translationYAnimator;
    }

    /**
     * Gets fade view animator instance.
     *
     * @param activity activity root activity.
     * @param view fade view.
     * @param isFadeOut either fade out.
     * @return fade animator instance.
     */
    public static Animator createFadeToggleAnimator(Activity activity, View view,  boolean isFadeOut) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        ObjectAnimator alphaAnimator;
        // The flag is the opposite of createFadeAnimator: true here means fade out.
        if (isFadeOut) {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
            alphaAnimator.setDuration(240L);
            alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
            // onAnimationEnd also fires after cancel(), so the view is hidden in both cases.
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
            alphaAnimator.setDuration(300L);
            alphaAnimator.setStartDelay(150L);
            // The fade-in uses FastOutSlowIn, while the fade-out uses the secondary interpolator.
            alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }
        return alphaAnimator;
    }

    /**
     * hasNullView all view is not null.
     *
     * @param lmkViewMap lmk view .
     * @return true if has null view, else empty view map or all field not null.
     */
    public static boolean hasNullView(Map<String, View> lmkViewMap) {
        // A null or empty map counts as having a null view, so false requires at least one entry
        // and no null values. Every entry is scanned; there is no early exit.
        if (lmkViewMap == null || lmkViewMap.isEmpty()) {
            return true;
        }
        boolean isNullState = false;
        for (Map.Entry<String, View> entry : lmkViewMap.entrySet()) {
            if (entry.getValue() == null) {
                isNullState = true;
            }
        }
        return isNullState;
    }

    /**
     * set bottom view height.
     *
     * @param view target bottom view
     * @param animation animation of bottom view
     */
    private static void applyBottomHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The (int) cast unboxes the Integer from an ofInt animator. Attaching this listener to a
        // float animator would throw ClassCastException. The params are changed in place, so
        // requestLayout is needed for the new height to take effect.
        layoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set top view height.
     *
     * @param view target top view
     * @param animation animation of top view
     */
    private static void applyTopHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams topLayoutParams = view.getLayoutParams();
        topLayoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set change view height.
     *
     * @param view target change view
     * @param animation animation of change view
     */
    private static void applyChangeHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set child top margin view.
     *
     * @param view target change view
     * @param animation animation of change view
     */
    private static void applyChildTopMargin(View view, ValueAnimator animation) {
        int topMargin = (int) animation.getAnimatedValue();
        // The cast holds for LinearLayout children, since LinearLayout.LayoutParams extends
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginLayoutParams.topMargin = topMargin;
        view.setLayoutParams(marginLayoutParams);
    }

    /**
     * set demo height.
     *
     * @param view target demo view
     * @param animation animation of demo view
     */
    private static void applyDemoHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set expend view height.
     *
     * @param view target expend view
     * @param animation animation of expend view
     */
    private static void applyExpandHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams showLayoutParams = view.getLayoutParams();
        showLayoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set top margin view.
     *
     * @param targetView target expend view
     * @param animation animation of expend view
     */
    private static void applyTopMargin(View targetView, ValueAnimator animation) {
        int mTopMargin = (int) animation.getAnimatedValue();
        ViewGroup.MarginLayoutParams mTopParams = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        // setLayoutParams re-applies the changed params and requests a new layout.
        mTopParams.topMargin = mTopMargin;
        targetView.setLayoutParams(mTopParams);
    }

    /**
     * set search height.
     *
     * @param view target view
     * @param animation animation of view
     */
    private static void applySearchCardHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams cardViewLayoutParams = view.getLayoutParams();
        cardViewLayoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set search card height.
     *
     * @param view target search card view
     * @param animation animation of view
     */
    private static void applySearchCardHeightReverse(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams cardViewLayoutParams = view.getLayoutParams();
        cardViewLayoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set search fading height.
     *
     * @param fromHeight the origin height from
     * @param translationLayout the target translationLayout
     * @param animation animation of view
     */
    private static void applyFadingHeight(int fromHeight, View translationLayout, ValueAnimator animation) {
        // The height comes from the interpolated fraction, not from the int values the animator
        // was built with, so it tracks the tertiary curve down to 0. For example, fromHeight 300
        // at fraction 0.25 gives (int) 225, and fraction 1 gives 0.
        int moveHeight = (int) (fromHeight * (1 - animation.getAnimatedFraction()));
        ViewGroup.LayoutParams layoutParams = translationLayout.getLayoutParams();
        layoutParams.height = moveHeight;
        translationLayout.setLayoutParams(layoutParams);
    }

    /**
     * set search translation collapse height.
     *
     * @param translationLayout the target translationLayout
     * @param animation animation of view
     */
    private static void applyCollapseHeight(View translationLayout, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = translationLayout.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        translationLayout.requestLayout();
    }

    /**
     * set search card view height.
     *
     * @param view target search card view
     * @param animation animation of view
     */
    private static void applySearchCardViewHeight(View view, ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        view.requestLayout();
    }

    /**
     * set scaled height.
     *
     * @param bottomToolbarInParent the target bottomToolbarInParent
     * @param animation animation of view
     */
    private static void applyScaledHeight(View bottomToolbarInParent, ValueAnimator animation) {
        // This is the only height listener that tolerates a null view. The others assume non-null
        // layout params.
        if (bottomToolbarInParent != null) {
            ViewGroup.LayoutParams layoutParams = bottomToolbarInParent.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            bottomToolbarInParent.requestLayout();
        }
    }

    /**
     * set mask height.
     *
     * @param maskView the target maskView
     * @param animation animation of view
     */
    private static void applyMaskHeight(View maskView, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
        layoutParams.height = height;
        maskView.setLayoutParams(layoutParams);
    }

    /**
     * start mask animation.
     *
     * @param accessoryBar bar
     * @param bottomFadingScrollView fadingScrollView
     * @param activity activity
     * @param maskView maskView
     */
    public static void startMaskAnimator(GeneralDisplayView accessoryBar,
                    BottomFadingScrollView bottomFadingScrollView, Context activity, View maskView) {
        if (accessoryBar == null || bottomFadingScrollView == null || activity == null || maskView == null) {
            LogUtil.logInfo("HnUpdateService", "startMaskAnimator is null");
            return;
        }
        List<Animator> maskAnims = new ArrayList<>();
        int scrollViewNetHeight = bottomFadingScrollView.getHeight()
                - bottomFadingScrollView.getPaddingTop() - bottomFadingScrollView.getPaddingBottom();
        int accessoryBarHeight = accessoryBar.getHeight();
        int accessoryBarTop = accessoryBar.getTop();
        // Both heights read getHeight and getTop, so the views must already be laid out. Before
        // layout they return 0. For example, a 2000 px scroll view with 100 px top and bottom
        // padding has a net height of 1800; a 200 px bar at top 300 then gives fromHeight 1300.
        int fromHeight = scrollViewNetHeight - accessoryBarHeight - accessoryBarTop;
        int searchViewHeightFrom50 = UiAdaptUtils.getScreenHeightRatioPx(activity, 0.5F);
        int searchViewBottomMargin = ThemeUtils.getTextSizePx(activity, 33620314);
        // The end height subtracts the 0.5 screen-height card and the same dimension resource used
        // elsewhere as the card's top margin. The result can be smaller than fromHeight, and it
        // can be negative if the card and margin are taller than the net scroll height.
        int toHeight = scrollViewNetHeight - searchViewHeightFrom50 - searchViewBottomMargin;
        UiAdaptUtils.setViewHeight(maskView, fromHeight);
        ValueAnimator maskHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        maskHeightAnimator.addUpdateListener(maskAnimation -> applyMaskHeight(maskView, maskAnimation));
        maskHeightAnimator.setDuration(500L);
        maskHeightAnimator.setInterpolator(getTertiaryInterpolator(activity));
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1, 0);
        valueAnimator.setInterpolator(getTertiaryInterpolator(activity));
        valueAnimator.setDuration(400L);
        maskAnims.add(maskHeightAnimator);
        maskAnims.add(valueAnimator);
        AnimatorSet maskAnimatorSet = new AnimatorSet();
        maskAnimatorSet.playTogether(maskAnims);
        // Cancel and end both restore alpha to 1 and hide the mask, so the mask is never left
        // half-faded. A cancel also triggers onAnimationEnd, so the reset simply runs twice.
        maskAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                maskView.setAlpha(1);
                maskView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                maskView.setAlpha(1);
                maskView.setVisibility(View.GONE);
            }
        });
        // The set is started here and not returned, so callers cannot cancel or chain it. The
        // alpha (400 ms) finishes before the height (500 ms).
        maskAnimatorSet.start();
    }

    /**
     * Gets the load app search translationY animator list instance.
     *
     * @param activity activity root activity.
     * @param translationLayout translationY Layout.
     * @param fadeLayout fade Layout.
     * @param isExpand non expand.
     * @return translationY animator list.
     */
    public static List<Animator> createSearchTranslationYAnimators(Activity activity,
                    View translationLayout, View fadeLayout, boolean isExpand) {
        List<Animator> searchTranslationYAnimatorList = new ArrayList<>();
        if (activity == null || translationLayout == null || fadeLayout == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchTranslationYAnimatorList is null");
            return searchTranslationYAnimatorList;
        }
        if (isExpand) {
            // The margin resource is read in dp and converted back to px for this device.
            int dp32 = UiAdaptUtils.dpToPx(activity,
                    UiAdaptUtils.getDimenInDp(activity, AppResources.DimenRes.searchExpandTopMargin));
            // The fading layout is not hidden at the end; it only reaches alpha 0.
            searchTranslationYAnimatorList.add(createTimedFadeOutAnimator(activity, translationLayout, 400L));

            searchTranslationYAnimatorList.add(createTopMarginAnimator(activity, fadeLayout, dp32));
        } else {
            translationLayout.setVisibility(View.VISIBLE);
            searchTranslationYAnimatorList.add(createTimedFadeInAnimator(activity, translationLayout, 400L));
            // The offset is set before start because a single-value ObjectAnimator takes its start
            // from the current translationY when it starts. The layout therefore slides from 100
            // px back to 0.
            translationLayout.setTranslationY(100f);
            searchTranslationYAnimatorList.add(createTranslationYAnimator(activity, translationLayout, 0f, 400L));
            int toSearchViewTopMargin = ThemeUtils.getTextSizePx(activity, 33620314);
            searchTranslationYAnimatorList.add(createTopMarginAnimator(activity, fadeLayout, toSearchViewTopMargin));
        }
        return searchTranslationYAnimatorList;
    }


    /**
     * Gets the load app search StaticLayoutMagicOs animator list instance.
     *
     * @param activity activity root activity.
     * @param staticLayoutMagicOs staticLayoutMagicOs Layout.
     * @param isExpand non expand.
     * @return staticLayoutMagicOs animator list.
     */
    public static List<Animator> createStaticLayoutMagicOsAnimators(Activity activity,
                    View staticLayoutMagicOs, boolean isExpand) {
        List<Animator> searchStaticLayoutMagicOsAnimatorList = new ArrayList<>();
        if (activity == null || staticLayoutMagicOs == null) {
            LogUtil.logInfo("HnUpdateService", "getSearchStaticLayoutMagicOsAnimator is null");
            return searchStaticLayoutMagicOsAnimatorList;
        }

        if (isExpand) {
            // Expand fades the layout to alpha 0 without hiding it. Collapse makes it visible
            // first, and the fade-in then sets alpha 0 before animating up.
            searchStaticLayoutMagicOsAnimatorList.add(createFadeOutAlphaAnimator(activity,staticLayoutMagicOs));
        } else {
            staticLayoutMagicOs.setVisibility(View.VISIBLE);
            searchStaticLayoutMagicOsAnimatorList.add(createFadeInAlphaAnimator(activity, staticLayoutMagicOs));
        }
        return searchStaticLayoutMagicOsAnimatorList;
    }

    /**
     * Gets fade in animator instance with the given duration.
     *
     * @param activity activity root activity.
     * @param view view of fade in animation.
     * @param duration duration of animator.
     * @return fade in Animator instance.
     */
    public static Animator createTimedFadeInAnimator(Activity activity,  View view, long duration) {
        if (view == null || activity == null) {
            return new ObjectAnimator();
        }
        // Only alpha is reset, and that happens at creation. Visibility is left to the caller.
        view.setAlpha(0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
        alphaAnimator.setDuration(duration);
        return alphaAnimator;
    }

    /**
     * Gets fade in animator instance.
     *
     * @param activity activity root activity.
     * @param view view of fade in animation.
     * @return fade in Animator instance.
     */
    private static Animator createFadeInAlphaAnimator(Activity activity, View view) {
        ObjectAnimator animator = new ObjectAnimator();
        if (view == null || activity == null) {
            return animator;
        }
        // Alpha is reset to 0 at creation. The fade uses the primary interpolator over 500 ms and
        // does not touch visibility.
        view.setAlpha(0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        alphaAnimator.setInterpolator(getPrimaryInterpolator(activity));
        alphaAnimator.setDuration(500L);
        return alphaAnimator;
    }


    /**
     * Gets fade out animator instance.
     *
     * @param activity activity root activity.
     * @param view view of fade out animation.
     * @return fade out Animator instance.
     */
    private static Animator createFadeOutAlphaAnimator(Activity activity, View view) {
        ObjectAnimator fadeOutAnimator = new ObjectAnimator();
        if (view == null || activity == null) {
            return fadeOutAnimator;
        }
        // The fade-out does not change visibility, so the view stays laid out at alpha 0.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
        alphaAnimator.setDuration(500L);
        return alphaAnimator;
    }

    /**
     * Gets fade out animator instance with the given duration.
     *
     * @param activity activity root activity.
     * @param view view of fade out animation.
     * @param duration duration of animator.
     * @return fade out Animator instance.
     */
    public static Animator createTimedFadeOutAnimator(Activity activity, View view, long duration) {
        if (view == null || activity == null) {
            return new ObjectAnimator();
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
        alphaAnimator.setDuration(duration);
        return alphaAnimator;
    }

    /**
     * Gets the height and transparency change animator instance.
     *
     * @param activity root activity.
     * @param changeView the change view.
     * @param isExpand non expand.
     * @return the change value animator instance.
     */
    public static List<Animator> createHeightAndAlphaAnimators(Activity activity,
                    View changeView, boolean isExpand) {
        List<Animator> animatorSet = new ArrayList<>();
        if (activity == null || changeView == null) {
            return animatorSet;
        }
        ObjectAnimator alphaAnimator;
        ValueAnimator heightAnimator;
        // Expand collapses the view: alpha drops in 260 ms while the height shrinks from its
        // measured value to 0 over 460 ms. The view is not set GONE and stays at height 0.
        if (isExpand) {
            alphaAnimator = ObjectAnimator.ofFloat(changeView, "alpha", 1, 0);
            alphaAnimator.setDuration(260L);
            alphaAnimator.setInterpolator(getSecondaryInterpolator(activity));
            int fadingViewHeight = UiAdaptUtils.measureViewHeight(changeView);
            heightAnimator = ValueAnimator.ofInt(fadingViewHeight, 0);
            heightAnimator.addUpdateListener(mBottomAnimation -> applyBottomHeight(changeView, mBottomAnimation));
            heightAnimator.setDuration(460L);
            heightAnimator.setInterpolator(getPrimaryInterpolator(activity));
        } else {
            // The other branch shows the view transparent first, then grows it from 0 to the
            // max-height dimension while fading in.
            changeView.setAlpha(0f);
            changeView.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(changeView, "alpha", 0, 1);
            alphaAnimator.setDuration(260L);
            alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
            int maxHeight = activity.getResources().getDimensionPixelSize(AppResources.DimenRes.changeViewMaxHeight);
            heightAnimator = ValueAnimator.ofInt(0, maxHeight);
            heightAnimator.addUpdateListener(mTopAnimation -> applyTopHeight(changeView, mTopAnimation));
            heightAnimator.setDuration(460L);
            heightAnimator.setInterpolator(new FastOutSlowInInterpolator());
        }
        animatorSet.add(alphaAnimator);
        animatorSet.add(heightAnimator);
        return animatorSet;
    }

    /**
     * Gets the change height animator instance.
     *
     * @param activity root activity.
     * @param rootView root view of activity.
     * @param type app update mode type.
     * @return the change value animator instance.
     */
    public static List<Animator> createChangeHeightAnimators(Activity activity, View rootView, int type) {
        List<Animator> animatorList = new ArrayList<>();
        if (activity == null || rootView == null) {
            LogUtil.logInfo("HnUpdateService", "getChangeHeightAnimator is null");
            return animatorList;
        }
        View versionTitle = rootView.findViewById(AppResources.IdRes.versionTitle);
        View versionHotaTitle = rootView.findViewById(AppResources.IdRes.versionHotaTitle);
        View versionCotaTitle = rootView.findViewById(AppResources.IdRes.versionCotaTitle);
        View isScaleToFullScreenGone = rootView.findViewById(AppResources.IdRes.versionLayout);
        if (versionTitle == null || versionHotaTitle == null || isScaleToFullScreenGone == null || versionCotaTitle == null) {
            LogUtil.logError("HnUpdateService", "getChangeHeightAnimator view is null");
            return animatorList;
        }
        int currentViewHeight = UiAdaptUtils.getViewHeight(versionTitle, isScaleToFullScreenGone);
        int hotaVersionHeight = UiAdaptUtils.getViewHeight(versionHotaTitle, isScaleToFullScreenGone);
        int cotaVersionHeight = UiAdaptUtils.getCotaLayoutHeight(activity, versionCotaTitle, isScaleToFullScreenGone);
        LogUtil.logInfo("HnUpdateService", "getChangeHeightAnimator type=" + type);
        int viewHeight = 0;
        // Type 11 adds the two heights that types 1 and 10 use alone. For example, a hota height
        // of 120 and a cota height of 80 give 200. Any other type leaves viewHeight at 0, so the
        // layout animates to zero height.
        if (type == 1) {
            viewHeight = hotaVersionHeight;
        } else if (type == 10) {
            viewHeight = cotaVersionHeight;
        } else if (type == 11) {
            viewHeight = hotaVersionHeight + cotaVersionHeight;
        } else if (type == 0) {
            viewHeight = currentViewHeight;
        } else {
            LogUtil.logInfo("HnUpdateService", "getChangeHeightAnimator type other");
        }
        LogUtil.logInfo("HnUpdateService",
                "viewHeight=" + rootView.getHeight() + "\n"
                        + "currentViewHeight=" + currentViewHeight + "\n"
                        + "hotaVersionHeight=" + hotaVersionHeight + "\n"
                        + String.valueOf(cotaVersionHeight) + "\n"
                        + String.valueOf(viewHeight));
        // The animation starts from the laid-out height of the version layout, so it assumes
        // layout has already happened.
        ValueAnimator versionHeightAnimator =
                ValueAnimator.ofInt(isScaleToFullScreenGone.getHeight(), viewHeight);
        versionHeightAnimator.addUpdateListener(mChangeAnimation ->
                applyChangeHeight(isScaleToFullScreenGone, mChangeAnimation));
        versionHeightAnimator.setDuration(300L);
        versionHeightAnimator.setInterpolator(getSecondaryInterpolator(activity));
        animatorList.add(versionHeightAnimator);
        return animatorList;
    }

    /**
     * Gets the change log animator instance.
     *
     * @param activity root activity.
     * @param updateLogContainer child view of activity.
     * @return the change value animator instance.
     */
    public static List<Animator> createChangeLogAnimators(Activity activity, LinearLayout updateLogContainer) {
        List<Animator> animatorList = new ArrayList<>();
        if (activity == null || updateLogContainer == null) {
            LogUtil.logInfo("HnUpdateService", "getChangeLogAnimator is null");
            return animatorList;
        }
        for (int index = 0; index < updateLogContainer.getChildCount(); index++) {
            View childView = updateLogContainer.getChildAt(index);
            // getDimension is truncated by the int cast, so a 12.7 px dimension becomes 12.
            int childMarginTop = (int) activity.getResources().getDimension(AppResources.DimenRes.changeLogChildMarginTop);
            // Each child starts pushed down by the dimension and animates back to 0. All children
            // run for the same 400 ms with no stagger, and the list keeps child order. An empty
            // container gives an empty list.
            UiAdaptUtils.setTopMargin(childView, childMarginTop);
            ValueAnimator logAnima = ValueAnimator.ofInt(childMarginTop, 0);
            logAnima.addUpdateListener(mChangeAnimation ->
                    applyChildTopMargin(childView, mChangeAnimation));
            logAnima.setDuration(400L);
            logAnima.setInterpolator(getSecondaryInterpolator(activity));
            animatorList.add(logAnima);
        }
        return animatorList;
    }

    /**
     * Gets the appUpdate demo layout animator instance.
     *
     * @param activity root activity.
     * @param viewBeforeDemo viewBeforeDemo.
     * @param viewAfterDemo viewAfterDemo.
     * @return the appUpdate demo layout animator instance.
     */
    public static List<Animator> createDualFadeAnimators(Activity activity, View viewBeforeDemo,
                    View viewAfterDemo) {
        List<Animator> animatorSet = new ArrayList<>();
        if (activity == null || viewBeforeDemo == null || viewAfterDemo == null) {
            return animatorSet;
        }
        viewBeforeDemo.setAlpha(0f);
        ObjectAnimator mDemoAlphaAnimator = ObjectAnimator.ofFloat(viewBeforeDemo, "alpha", 0, 1);
        mDemoAlphaAnimator.setDuration(800L);
        mDemoAlphaAnimator.setInterpolator(getPrimaryInterpolator(activity));
        viewAfterDemo.setAlpha(0f);
        ObjectAnimator mViewLogLayoutAlphaAnimator = ObjectAnimator.ofFloat(viewAfterDemo, "alpha", 0, 1);
        mViewLogLayoutAlphaAnimator.setDuration(800L);
        mViewLogLayoutAlphaAnimator.setInterpolator(getPrimaryInterpolator(activity));
        mViewLogLayoutAlphaAnimator.setStartDelay(150L);
        // viewAfterDemo stays at its current visibility, with alpha 0, until its own animator
        // starts.
        mViewLogLayoutAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                viewAfterDemo.setVisibility(View.VISIBLE);
            }
        });
        // viewBeforeDemo is made visible before its height is measured, and its height animation
        // grows from 0 to that measured height.
        viewBeforeDemo.setVisibility(View.VISIBLE);
        int fadingViewHeight = UiAdaptUtils.measureViewHeight(viewBeforeDemo);
        ValueAnimator mDemoHeightAnimator = ValueAnimator.ofInt(0, fadingViewHeight);
        mDemoHeightAnimator.addUpdateListener(mDemoAnimation -> applyDemoHeight(viewBeforeDemo, mDemoAnimation));
        mDemoHeightAnimator.setDuration(800L);
        mDemoHeightAnimator.setInterpolator(getPrimaryInterpolator(activity));
        // The list order is before-demo alpha, before-demo height, then after-demo alpha. Callers
        // that play them together get the 150 ms offset only on the last one.
        animatorSet.add(mDemoAlphaAnimator);
        animatorSet.add(mDemoHeightAnimator);
        animatorSet.add(mViewLogLayoutAlphaAnimator);
        return animatorSet;
    }

    /**
     * Gets the demo failed text animator instance.
     *
     * @param activity root activity.
     * @param demoFailText child view of activity.
     * @return the demo failed text animator instance.
     */
    public static List<Animator> createDemoFailTextAnimators(Activity activity, View demoFailText) {
        List<Animator> animatorList = new ArrayList<>();
        if (activity == null || demoFailText == null) {
            LogUtil.logInfo("HnUpdateService", "getDemoFailTextAnimator is null");
            return animatorList;
        }
        Animator alphaFailTextAnimator = createTimedFadeOutAnimator(activity, demoFailText, 400L);
        animatorList.add(alphaFailTextAnimator);
        // The text moves to an absolute translationY of 0.03375 of screen height while it fades
        // out. For a 2400 px height that is 81 px.
        Animator translationYFailTextAnimator = createTranslationYAnimator(activity, demoFailText,
                UiAdaptUtils.getScreenHeightRatioPx(activity, 0.03375F),
                400L);
        animatorList.add(translationYFailTextAnimator);
        return animatorList;
    }

    /**
     * Gets fade in or out animator instance.
     *
     * @param activity activity root activity.
     * @param view view of fade animation.
     * @param isFadeIn whether to fade in.
     * @return fade Animator instance.
     */
    public static Animator createInflatedFadeAnimator(Activity activity, View view, boolean isFadeIn) {
        if (activity == null || view == null) {
            return new ObjectAnimator();
        }
        Animator fadeAnimator;
        if (isFadeIn) {
            // Both branches inflate an animator from a resource, so its duration comes from that
            // resource.
            fadeAnimator = AnimatorInflater.loadAnimator(activity, AppResources.AnimatorIds.fadeIn);
        } else {
            fadeAnimator = AnimatorInflater.loadAnimator(activity, AppResources.AnimatorIds.fadeOut);
            // This interpolator replaces any that the inflated resource sets.
            fadeAnimator.setInterpolator(new FastOutSlowInInterpolator());
            // The view is hidden after the fade-out ends or is cancelled. The fade-in path leaves
            // visibility unchanged, so the caller must make the view visible.
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }
        // The target is set after inflation because the resource has no view. For an inflated
        // AnimatorSet, setTarget reaches every child.
        fadeAnimator.setTarget(view);
        return fadeAnimator;
    }
}
