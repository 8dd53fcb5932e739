/*
 * Builds and drives a card that shows one of four ViewState layouts: idle (DEFAULT), searching
 * (SEARCH), found an update (MAIN_NEW_VERSION_INIT), or a fixed detail page (NEW_VERSION_PAGE).
 * The constructors read the is_new_page attribute, inflate the layout and apply the first state
 * through updateViewState. That method dispatches to one init method per state, and each of those
 * sets viewState itself. The three public animator methods (search start, stop, success) build
 * lists of animators, play them together, and change viewState from their listeners. The data this
 * view needs, and the click and accessory events it raises, all pass through one CompoundListener,
 * which is never null.
 */
package com.hihonor.uimodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.widget.ListView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources.DimenRes;
import com.hihonor.uimodule.AppResources.DrawableRes;
import com.hihonor.uimodule.AppResources.IdRes;
import com.hihonor.uimodule.AppResources.LayoutRes;
import com.hihonor.uimodule.AppResources.StringRes;
import com.hihonor.uimodule.AppResources.StyleableRes;
import com.hihonor.uimodule.animator.AnimationCallback;
import com.hihonor.uimodule.animator.AnimatorFactory;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Combination module: self-updating view
 */
public class GeneralDisplayView extends LinearLayout {
    /**
     * Threshold in dp for the card column width; above it, updateVersionMaxWidth reserves extra
     * side space before capping the text widths.
     */
    private static final int MAX_SIZE_MAGIC_76_LENGTH = 500;

    /**
     * The three constants are fractions of the screen height used to size headerLayout for the
     * default, search and new-version layouts. The new-version-page layout uses a literal 0.5
     * instead.
     */
    private static final float VIEW_STATUS_DEFAULT_HEIGHT = 0.6f;

    private static final float VIEW_STATUS_SEARCH_HEIGHT = 0.5325f;

    private static final float VIEW_STATUS_HAVE_NEW_VERSION_HEIGHT = 0.6f;

    private LinearLayout bottomLayout;

    private LinearLayout accessoryLayout;

    private LinearLayout contentLayout;

    private LinearLayout changelogLayout;

    private View divider;

    private HwTextView statusText;

    private HwTextView sizeText;

    private HwTextView searchText;

    private HwImageView turnBallView;

    private ViewStub turnBallStub;

    private LinearLayout clickLayout;

    private SplitTextView versionSplitText;

    private LinearLayout customContainer;

    private SplitTextView cotaSplitText;

    private LinearLayout cotaLayout;

    private HwImageView cotaLogo;

    private HwTextView arrowText;

    private HwTextView versionNameText;

    private HwTextView columnStatusText;

    private HwColumnLinearLayout columnLayout;

    private HwCardView cardView;

    private HwImageView arrowIcon;

    private HwImageView magicOsIcon;

    private HwImageView arrowView;

    private RelativeLayout headerLayout;

    private LinearLayout searchLayout;

    private RelativeLayout statusLayout;

    /**
     * Each AnimatorSet is rebuilt on every start call and kept so that the isXxxAnimatorRunning
     * checks and onDetachedFromWindow can see it; each stays null until its first use.
     */
    private AnimatorSet searchAnimatorSet;

    private AnimatorSet successAnimatorSet;

    private AnimatorSet stopAnimatorSet;

    /**
     * Set only when the turn ball's background drawable implements Animatable, so every start and
     * stop on it is guarded for null.
     */
    private Animatable turnBallAnimatable;

    /**
     * The current layout state. It is written by the init methods and by the animator listeners,
     * and it is read to guard repeated starts and to re-apply the layout after a configuration
     * change.
     */
    private ViewState viewState;

    private LinearLayout versionLayout;

    private LinearLayout newVersionLayout;

    /**
     * Set when a configuration change arrives while the stop or success animation runs. The stop
     * animation's end listener consumes it by re-running updateViewState; the success end listener
     * only clears it.
     */
    private boolean configChangePending;

    /**
     * Comes only from the is_new_page XML attribute; the one-argument constructor leaves it false.
     */
    private boolean isNewPage;

    /**
     * Starts as EMPTY_LISTENER and is replaced only through setOnCompoundListener, which maps null
     * back to EMPTY_LISTENER.
     */
    private CompoundListener compoundListener;

    public GeneralDisplayView(Context context) {
        super(context);
        // viewState and compoundListener must be set before init, because init ends in
        // updateViewState, which queries the listener. This constructor has no AttributeSet, so
        // isNewPage stays false and the card is clickable.
        viewState = ViewState.DEFAULT;
        compoundListener = CompoundListener.EMPTY_LISTENER;
        init(context);
    }

    public GeneralDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewState = ViewState.DEFAULT;
        compoundListener = CompoundListener.EMPTY_LISTENER;
        // Attributes are read before init so that init can branch on isNewPage.
        initAttributes(context, attrs);
        init(context);
    }

    public GeneralDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewState = ViewState.DEFAULT;
        compoundListener = CompoundListener.EMPTY_LISTENER;
        initAttributes(context, attrs);
        init(context);
    }

    private void initAttributes(@NonNull Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.GeneralDisplayView);
        isNewPage = attributes.getBoolean(StyleableRes.GeneralDisplayView_is_new_page, false);
        // The TypedArray is recycled right after the one boolean is read.
        attributes.recycle();
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot true adds the layout as this view's children, so every
        // findViewById below searches that inflated tree.
        LayoutInflater.from(context).inflate(LayoutRes.general_display_view, this, true);
        cardView = findViewById(IdRes.card_view);
        magicOsIcon = findViewById(IdRes.magic_os_icon);
        headerLayout = findViewById(IdRes.header_layout);
        versionLayout = findViewById(IdRes.version_layout);
        searchLayout = findViewById(IdRes.search_layout);
        bottomLayout = findViewById(IdRes.bottom_layout);
        statusText = findViewById(IdRes.status_text);
        searchText = findViewById(IdRes.search_text);
        arrowView = findViewById(IdRes.arrow_view);
        versionNameText = findViewById(IdRes.version_name_text);
        accessoryLayout = findViewById(IdRes.accessory_layout);
        customContainer = findViewById(IdRes.custom_container);
        columnLayout = findViewById(IdRes.column_layout);
        changelogLayout = findViewById(IdRes.changelog_layout);
        versionSplitText = findViewById(IdRes.version_split_text);
        cotaSplitText = findViewById(IdRes.cota_split_text);
        sizeText = findViewById(IdRes.size_text);
        clickLayout = findViewById(IdRes.click_layout);
        newVersionLayout = findViewById(IdRes.new_version_layout);
        cotaLayout = findViewById(IdRes.cota_layout);
        cotaLogo = findViewById(IdRes.cota_logo);
        contentLayout = findViewById(IdRes.content_layout);
        turnBallStub = findViewById(IdRes.turn_ball_stub);
        arrowText = findViewById(IdRes.arrow_text);
        columnStatusText = findViewById(IdRes.column_status_text);
        divider = findViewById(IdRes.divider);
        arrowIcon = findViewById(IdRes.arrow_icon);
        statusLayout = findViewById(IdRes.status_layout);
    }

    /**
     * This is a view click handler wired only in the non-page mode; it forwards to the listener,
     * which always exists because setOnCompoundListener replaces null.
     */
    private void onCardClick(View view) {
        if (compoundListener != null) {
            compoundListener.onCardClick();
        }
    }

    private void onAccessoryClick(View view) {
        compoundListener.onAccessoryClick();
    }

    private void initTurnBallView() {
        // A ViewStub loses its parent once inflated, so this check makes the method run its
        // inflation at most once. turnBallView stays null in new-page mode, where this method is
        // never called.
        if (turnBallStub.getParent() != null) {
            turnBallView = turnBallStub.inflate().findViewById(IdRes.turn_ball_view);
            Drawable turnBallDrawable = turnBallView.getBackground();
            if (turnBallDrawable instanceof Animatable) {
                turnBallAnimatable = (Animatable) turnBallDrawable;
            }
        }
    }

    private void init(Context context) {
        initViews(context);
        LogUtil.logInfo("HnUpdateService", "mIsNewPage==" + isNewPage);
        // The page mode has no card or accessory click handlers and no turn ball. The normal mode
        // wires both clicks and inflates the turn ball before the first layout pass.
        if (isNewPage) {
            viewState = ViewState.NEW_VERSION_PAGE;
            setArrowShow(false);
            setCardIsClickAble(false);
        } else {
            viewState = ViewState.DEFAULT;
            setCardIsClickAble(true);
            setArrowShow(true);
            initTurnBallView();
            cardView.setOnClickListener(this::onCardClick);
            clickLayout.setOnClickListener(this::onAccessoryClick);
        }
        // The arrow and clickable flags set above are defaults; the state layout applied here can
        // override them, as initDefaultStatus does with isCardClickable.
        updateViewState(viewState);
    }

    private boolean isSearchAnimatorRunning() {
        return searchAnimatorSet != null && searchAnimatorSet.isRunning();
    }

    private boolean isStopAnimatorRunning() {
        return stopAnimatorSet != null && stopAnimatorSet.isRunning();
    }

    private boolean isSuccessAnimatorRunning() {
        return successAnimatorSet != null && successAnimatorSet.isRunning();
    }

    /**
     * set cota info
     *
     * @param cotaTitle cotaTitle
     * @param cotaValue cota value
     */
    public void setCotaInfo(String cotaTitle, String cotaValue) {
        // 只有cota信息都获取到才展示
        if (TextUtils.isEmpty(cotaTitle) || TextUtils.isEmpty(cotaValue)) {
            // If either value is empty, the method returns without touching the logo or
            // visibility, so cotaLayout keeps whatever visibility the caller set.
            return;
        }
        setCotaLogo(compoundListener.getCotaLogo());
        cotaLayout.setVisibility(View.VISIBLE);
        cotaSplitText.setLeftText(cotaTitle);
        cotaSplitText.setRightText(cotaValue);
    }

    /**
     * status is a View visibility constant applied to columnLayout. While searching, the row is
     * forced to GONE and the text is left unchanged.
     */
    public void setColumnStatus(int status, String text) {
        if (viewState == ViewState.SEARCH) {
            columnLayout.setVisibility(View.GONE);
            return;
        }
        columnStatusText.setText(text);
        columnLayout.setVisibility(status);
    }

    /**
     * set versionName and packageSize
     *
     * @param versionName version.
     * @param packageSize package size.
     */
    public void setSplitVersionInfo(String versionName, String packageSize) {
        // With an empty version or size, the text keeps its old content. setVersionAndSize has
        // already made versionSplitText visible before calling here.
        if (TextUtils.isEmpty(versionName) || TextUtils.isEmpty(packageSize)) {
            return;
        }
        versionSplitText.setVisibility(View.VISIBLE);
        versionSplitText.setLeftText(versionName);
        versionSplitText.setRightText(packageSize);
    }

    /**
     * Pulls all five values from the listener and hands them to setVersionAndSize. With
     * EMPTY_LISTENER the type is 0, so only the "other" branch logs and no visibility changes.
     */
    public void refreshVersionInfo() {
        // 增加version&&Size的刷新
        LogUtil.logInfo("HnUpdateService",
            "setInitSuccessVersionAndSize==" + compoundListener.getPackageType());
        setVersionAndSize(compoundListener.getPackageType(),
            compoundListener.getPackageVersion(),
            compoundListener.getPackageSize(),
            compoundListener.getCotaTitle(),
            compoundListener.getCotaValue());
    }

    /**
     * set version and size by package type
     *
     * @param type type
     */
    public void setVersionAndSize(int type, String packageVersion, String packageSize, String cotaTitle, String cotaValue) {
        LogUtil.logInfo("HnUpdateService", "setVersionAndSize type==" + type);
        // Type 1 shows only the version/size row, 10 shows only the cota row, and 11 shows both.
        // Any other type leaves both rows as they were. For example, type 10 with an empty
        // cotaTitle makes cotaLayout visible but leaves its texts and logo unfilled.
        if (type == 1) {
            versionSplitText.setVisibility(View.VISIBLE);
            cotaLayout.setVisibility(View.GONE);
            setSplitVersionInfo(packageVersion, packageSize);
        } else if (type == 10) {
            cotaLayout.setVisibility(View.VISIBLE);
            versionSplitText.setVisibility(View.GONE);
            setCotaInfo(cotaTitle, cotaValue);
        } else if (type == 11) {
            versionSplitText.setVisibility(View.VISIBLE);
            setSplitVersionInfo(packageVersion, packageSize);
            cotaLayout.setVisibility(View.VISIBLE);
            setCotaInfo(cotaTitle, cotaValue);
        } else {
            LogUtil.logInfo("HnUpdateService", "setVersionAndSize getPackageType() is other");
        }
    }

    /**
     * start search animation
     *
     * @param context context
     */
    public void startSearchAnimator(Activity context) {
        // viewState becomes SEARCH only in onAnimationStart, so the running check covers a set
        // that has been started but has not yet switched the state.
        if (isSearchAnimatorRunning() || viewState == ViewState.SEARCH) {
            LogUtil.logInfo("HnUpdateService", "mAnimatorSetSearch is running return");
            return;
        }
        LogUtil.logInfo("HnUpdateService", "startSearchAnimator start");
        // The turn ball is made visible with full alpha before the animators are built, so the
        // search animators start from a shown view.
        setTurnBallShowStatus(View.VISIBLE);
        // Building the list also has side effects: it hides the arrow when the card is clickable
        // and calls setAccessoryShown(false) when an accessory exists. These happen before the set
        // starts.
        List<Animator> animators = buildSearchAnimators(context, true);
        searchAnimatorSet = new AnimatorSet();
        searchAnimatorSet.playTogether(animators);
        searchAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (turnBallAnimatable != null) {
                    turnBallAnimatable.start();
                }
                // Card clicks are disabled for the whole search. The stop or success path later
                // decides whether the card becomes clickable again.
                viewState = ViewState.SEARCH;
                setCardIsClickAble(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        searchAnimatorSet.start();
    }

    private void setTurnBallShowStatus(int visibility) {
        if (turnBallView != null) {
            if (visibility == View.VISIBLE) {
                turnBallView.setAlpha(1.0f);
            }
            turnBallView.setVisibility(visibility);
        }
    }

    /**
     * start successAnimator
     *
     * @param context context
     * @param callback callback
     */
    public void startSuccessAnimator(Activity context, final AnimationCallback callback) {
        // Only a running success animation blocks this call; the current viewState is not checked.
        if (isSuccessAnimatorRunning()) {
            LogUtil.logInfo("HnUpdateService", "startSearchSuccessAnimator is running return");
            return;
        }
        LogUtil.logInfo("HnUpdateService", "startSearchSuccessAnimator start");
        // The icon and the status text are updated before the fades are built, so statusText fades
        // in already showing the new-version text.
        setMagicOsNumber(compoundListener.getMagicOsVersion());
        statusText.setText(StringRes.status_new_version);
        List<Animator> animators = buildSuccessAnimators(context);
        successAnimatorSet = new AnimatorSet();
        successAnimatorSet.playTogether(animators);
        successAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The state switches at the start of the animation, so a configuration change
                // during it is deferred by onConfigurationChanged rather than laying out the
                // new-version state mid-animation.
                viewState = ViewState.MAIN_NEW_VERSION_INIT;
                if (null != callback) {
                    callback.onStart();
                }
                setArrowShow(false);
                columnLayout.setVisibility(View.GONE);
                accessoryLayout.setVisibility(View.GONE);
                changelogLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flag is cleared without re-running updateViewState, unlike the stop path.
                configChangePending = false;
                if (null != callback) {
                    callback.onEnd();
                }
                // The turn ball keeps spinning until the success fades finish, and then it stops
                // here.
                if (turnBallAnimatable != null) {
                    turnBallAnimatable.stop();
                }
            }
        });
        successAnimatorSet.start();
    }

    /**
     * stop search animation
     *
     * @param context context
     * @param callback callback
     */
    public void stopSearchAnimator(Activity context, AnimationCallback callback) {
        // A second stop call while one is playing is ignored; its callback is not invoked.
        if (isStopAnimatorRunning()) {
            LogUtil.logInfo("HnUpdateService", "mAnimatorSetSearch is running return");
            return;
        }
        // In DEFAULT or MAIN_NEW_VERSION_INIT no search is showing, so nothing animates. The
        // callback's onEnd still runs, so callers waiting for completion are not left hanging.
        if ((viewState == ViewState.DEFAULT || viewState == ViewState.MAIN_NEW_VERSION_INIT)) {
            LogUtil.logInfo("HnUpdateService", "mAnimatable is running return");
            // As in the listener callbacks below, a null callback is skipped.
            if (null != callback) {
                callback.onEnd();
            }
            return;
        }
        LogUtil.logInfo("HnUpdateService", "stopSearchAnimator start");
        if (compoundListener.hasAccessory()) {
            // With an accessory present, the header's top margin is set to its current top offset
            // before the accessory translation animators are built.
            UiAdaptUtils.setTopMargin(headerLayout, headerLayout.getTop());
        }
        // Passing false builds the stop variant: the search row collapses only when there is no
        // new version, and the version/size views cross-fade back only if newVersionLayout was
        // showing.
        List<Animator> animators = buildSearchAnimators(context, false);
        stopAnimatorSet = new AnimatorSet();
        // 搜索动画停止事件
        stopAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (null != callback) {
                    callback.onStart();
                }
                if (compoundListener.isCardClickable()) {
                    setArrowShow(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The state becomes DEFAULT even when a new version exists; in that case the
                // deferred updateViewState call reaches initDefaultStatus, which returns early.
                viewState = ViewState.DEFAULT;
                if (configChangePending) {
                    updateViewState(viewState);
                    configChangePending = false;
                }
                if (turnBallAnimatable != null) {
                    turnBallAnimatable.stop();
                }
                if (null != callback) {
                    callback.onEnd();
                }
                // The accessory is reported as shown again only after the stop animation ends;
                // buildSearchAnimators reported it hidden.
                compoundListener.setAccessoryShown(true);
            }
        });
        // Stop动画，包括搜索中动画消失和更新状态动画渐显
        stopAnimatorSet.playTogether(animators);
        stopAnimatorSet.start();
    }

    /**
     * UpdateViewState
     *
     * @param state state
     */
    public void updateViewState(ViewState state) {
        // The text width caps are recalculated on every state change, including the re-layout
        // after a configuration change.
        updateVersionMaxWidth();
        switch (state) {
            case DEFAULT:
                initDefaultStatus();
                break;
            case MAIN_NEW_VERSION_INIT:
                initNewVersionStatus();
                break;
            case SEARCH:
                showSearchStatus();
                break;
            case NEW_VERSION_PAGE:
                initNewVersionPageStatus();
                break;
            default:
                break;
        }
    }

    public LinearLayout getChangelogLayout() {
        return changelogLayout;
    }

    /**
     * setCustomView
     *
     * @param listView listView
     */
    public void setCustomView(ListView listView) {
        // A null list leaves the current custom content in place; otherwise the container holds
        // exactly the one list view.
        if (listView == null) {
            return;
        }
        customContainer.removeAllViews();
        customContainer.addView(listView);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A running search animation does not defer the change. In that case the SEARCH layout is
        // re-applied at once through showSearchStatus.
        if (isStopAnimatorRunning() || isSuccessAnimatorRunning()) {
            LogUtil.logInfo("HnUpdateService", "onConfigurationChanged animator is running");
            configChangePending = true;
            return;
        }
        LogUtil.logInfo("HnUpdateService", "onConfigurationChanged currentState=" + viewState);
        updateViewState(viewState);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // AnimatorSet.cancel also delivers onAnimationEnd to listeners, so cancelling the stop or
        // success set still runs their end callbacks and updates viewState.
        if (isSearchAnimatorRunning()) {
            searchAnimatorSet.cancel();
        }
        if (isStopAnimatorRunning()) {
            stopAnimatorSet.cancel();
        }

        if (isSuccessAnimatorRunning()) {
            successAnimatorSet.cancel();
        }
    }

    /**
     * set Accessory Layout Status
     *
     * @param visibility visibility status.
     */
    public void setAccessoryLayoutStatus(int visibility) {
        // In DEFAULT and MAIN_NEW_VERSION_INIT, the re-run layout sets accessoryLayout visibility
        // again from hasAccessory. Only when initDefaultStatus returns early, or in the other
        // states, does the value passed here remain.
        accessoryLayout.setVisibility(visibility);
        if (viewState == ViewState.MAIN_NEW_VERSION_INIT || viewState == ViewState.DEFAULT) {
            updateViewState(viewState);
        }
    }

    /**
     * setArrowShow
     *
     * @param isShow isShow
     */
    public void setArrowShow(boolean isShow) {
        // Showing the arrow makes only arrowView visible and restores the text padding. Hiding it
        // removes both arrowView and arrowIcon and sets the start padding of arrowText to 0.
        if (isShow) {
            // 设置右剪头展示
            arrowView.setVisibility(View.VISIBLE);
            // 动态设置文本的起始距离
            UiAdaptUtils.setPaddingStart(arrowText, getContext().getResources()
                .getDimensionPixelSize(DimenRes.arrow_text_padding_start));
        } else {
            // 设置右剪头隐藏
            arrowView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            // 设置文本的起始距离为0
            UiAdaptUtils.setPaddingStart(arrowText, 0);
        }
    }

    public void setCardIsClickAble(boolean isClickAble) {
        cardView.setClickable(isClickAble);
    }

    public void setCotaLogo(Bitmap logo) {
        // A null logo leaves cotaLogo's visibility and image unchanged, which is what the
        // EMPTY_LISTENER default produces.
        if (logo != null) {
            cotaLogo.setVisibility(View.VISIBLE);
            // Clipping to the outline makes the background drawable's outline shape the visible
            // bitmap's edge.
            cotaLogo.setClipToOutline(true);
            cotaLogo.setBackgroundResource(DrawableRes.cota_logo_background);
            cotaLogo.setImageBitmap(logo);
        }
    }

    /**
     * setCurrentVersionName
     *
     * @param currentVersionName currentVersionName.
     */
    public void setCurrentVersionName(String currentVersionName) {
        if (TextUtils.isEmpty(currentVersionName)) {
            return;
        }
        versionNameText.setText(currentVersionName);
    }

    /**
     * setMagicOsNumber
     *
     * @param magicOsNumber magicOsNumber.
     */
    public void setMagicOsNumber(String magicOsNumber) {
        // An empty number, such as the EMPTY_LISTENER default, leaves the icon unchanged.
        if (TextUtils.isEmpty(magicOsNumber)) {
            return;
        }
        UiAdaptUtils.setMagicOsIcon(magicOsIcon, magicOsNumber);
    }

    public void setOnCompoundListener(CompoundListener compoundListener) {
        // Mapping null to EMPTY_LISTENER is what lets the rest of the class call compoundListener
        // without null checks.
        this.compoundListener =
            compoundListener == null ? CompoundListener.EMPTY_LISTENER : compoundListener;
    }

    public void setStatusTextView(String statusText) {
        this.statusText.setText(statusText);
    }

    private void updateVersionMaxWidth() {
        int columnWidth = compoundListener.getColumnWidth2();
        // 0 is the EMPTY_LISTENER default and means no width is known; the existing max widths are
        // then left alone.
        if (columnWidth == 0) {
            LogUtil.logInfo("HnUpdateService", "setVersionTextViewMaxWidth columnWidth is null");
            return;
        }
        int cardColumnWidth = UiAdaptUtils.pxToDp(UpdateServiceHelper.getApplication(), columnWidth);
        LogUtil.logInfo("HnUpdateService", "cardColumnWidth==" + cardColumnWidth);
        int maxWidth;
        int margin = getContext().getResources().getDimensionPixelSize(DimenRes.version_max_width_margin);
        // Example: a 1800 px column at a density where it converts to 600 dp exceeds 500. (600 −
        // 308) × 0.35 = 102.2 truncates to 102 dp, which becomes 306 px at density 3 and is
        // doubled to 612. So maxWidth = 1800 − margin − 612. At 500 dp or less, only the margin is
        // subtracted.
        if (cardColumnWidth > MAX_SIZE_MAGIC_76_LENGTH) {
            // 宽卡片两侧各再预留超出308dp部分的0.35倍
            maxWidth = columnWidth - margin
                - UiAdaptUtils.dpToPx(UpdateServiceHelper.getApplication(),
                (int) ((cardColumnWidth - 308) * 0.35)) * 2;
        } else {
            maxWidth = columnWidth - margin;
        }
        // The same cap is applied to sizeText and arrowText, because the two swap places in the
        // success and stop animations.
        sizeText.setMaxWidth(maxWidth);
        arrowText.setMaxWidth(maxWidth);
        LogUtil.logInfo("HnUpdateService", "columnWidth==" + columnWidth + "\n" + "maxWidth==" + maxWidth);
    }

    private void initNewVersionPageStatus() {
        LogUtil.logInfo("HnUpdateUi", "GeneralDisplayView initNewVersionPageStatusView");
        // The page layout takes half the screen height for the header and offsets it by a theme
        // text size, with no accessory handling.
        UiAdaptUtils.setViewHeight(headerLayout, UiAdaptUtils.getScreenHeightRatioPx(getContext(),
            0.5f));
        int summarySize = ThemeUtils.getTextSizePx(getContext(), 33620314);
        UiAdaptUtils.setTopMargin(headerLayout, summarySize);
        statusText.setAlpha(1.0f);
        statusText.setVisibility(View.VISIBLE);
        setTurnBallShowStatus(GONE);
        searchText.setVisibility(View.GONE);
        // This sets viewState itself, so calls through updateViewState and the direct call from
        // init agree on the state.
        viewState = ViewState.NEW_VERSION_PAGE;
        arrowText.setText(StringRes.arrow_text_new_version);
        setMagicOsNumber(compoundListener.getMagicOsVersion());
        versionNameText.setVisibility(View.GONE);
        newVersionLayout.setVisibility(View.VISIBLE);
        // Version and size rows are filled from the listener each time this layout is applied.
        refreshVersionInfo();
        setArrowShow(false);
        setCardIsClickAble(false);
        changelogLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    private void showSearchStatus() {
        LogUtil.logInfo("HnUpdateUi", "GeneralDisplayView searchStatusView");
        // The search layout collapses searchLayout to zero height and lets bottomLayout wrap its
        // content, leaving the turn ball and searchText as the visible status.
        UiAdaptUtils.setViewHeight(headerLayout, UiAdaptUtils.getScreenHeightRatioPx(getContext(),
            VIEW_STATUS_SEARCH_HEIGHT));
        // This restarts the spinning drawable when the SEARCH layout is re-applied, for example
        // after a configuration change during a search.
        if (turnBallAnimatable != null) {
            turnBallAnimatable.start();
        }
        changelogLayout.setVisibility(View.GONE);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        UiAdaptUtils.setWrapContentHeight(bottomLayout);
        UiAdaptUtils.setViewHeight(searchLayout, 0);
        statusText.setVisibility(View.GONE);
        searchText.setAlpha(1.0f);
        searchText.setVisibility(View.VISIBLE);
        setTurnBallShowStatus(VISIBLE);
        viewState = ViewState.SEARCH;
        setCardIsClickAble(false);
        setArrowShow(false);
        accessoryLayout.setVisibility(View.GONE);
        columnLayout.setVisibility(View.GONE);
    }

    private void initDefaultStatus() {
        // While a new version exists, the default layout is never applied. This keeps the stop
        // animation's DEFAULT state from overwriting the new-version views.
        if (compoundListener.hasNewVersion()) {
            LogUtil.logInfo("HnUpdateService", "initStatusView not HavePhoneNewVersion");
            return;
        }
        LogUtil.logInfo("HnUpdateUi", "GeneralDisplayView initStatusView");
        UiAdaptUtils.setViewHeight(headerLayout, UiAdaptUtils.getScreenHeightRatioPx(getContext(),
            VIEW_STATUS_DEFAULT_HEIGHT));
        // With an accessory, content is top-aligned and the header is pushed down by a theme text
        // size. Without one, content is vertically centred and the top margin is 0.
        if (compoundListener.hasAccessory()) {
            accessoryLayout.setAlpha(1.0f);
            accessoryLayout.setVisibility(View.VISIBLE);
            compoundListener.setAccessoryShown(true);
            int summarySize = ThemeUtils.getTextSizePx(getContext(), 33620314);
            UiAdaptUtils.setTopMargin(headerLayout, summarySize);
            contentLayout.setGravity(Gravity.NO_GRAVITY);
        } else {
            accessoryLayout.setVisibility(View.GONE);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            UiAdaptUtils.setTopMargin(headerLayout, 0);
        }
        changelogLayout.setVisibility(View.GONE);
        // The alpha values are reset to 1 because the animators fade these views. A re-layout
        // after an interrupted animation would otherwise leave them partly transparent.
        statusText.setAlpha(1.0f);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(StringRes.status_default);
        newVersionLayout.setVisibility(View.GONE);
        versionNameText.setAlpha(1.0f);
        versionNameText.setVisibility(View.VISIBLE);
        setTurnBallShowStatus(GONE);
        searchText.setVisibility(View.GONE);
        viewState = ViewState.DEFAULT;
        searchLayout.setAlpha(1.0f);
        searchLayout.setVisibility(View.VISIBLE);
        // Unlike the other states, clickability here comes from the listener, so EMPTY_LISTENER
        // gives a clickable card.
        setCardIsClickAble(compoundListener.isCardClickable());
        sizeText.setVisibility(View.GONE);
        arrowText.setAlpha(1.0f);
        arrowText.setVisibility(View.VISIBLE);
        arrowText.setText(StringRes.arrow_text_default);
        setMagicOsNumber(compoundListener.getMagicOsVersion());
        bottomLayout.setVisibility(View.VISIBLE);
        UiAdaptUtils.setWrapContentHeight(searchLayout);
        UiAdaptUtils.setWrapContentHeight(bottomLayout);
        UiAdaptUtils.setWrapContentHeight(versionLayout);
        arrowIcon.setVisibility(View.GONE);
        UiAdaptUtils.setWrapContentHeight(statusLayout);
    }

    private void initNewVersionStatus() {
        // This layout is applied only when the listener reports a new version; otherwise the views
        // are left as they were.
        if (!compoundListener.hasNewVersion()) {
            LogUtil.logInfo("HnUpdateService", "initHaveNewVersionStatusView not HavePhoneNewVersion");
            return;
        }
        LogUtil.logInfo("HnUpdateUi", "GeneralDisplayView initHaveNewVersionStatusView");
        UiAdaptUtils.setViewHeight(headerLayout, UiAdaptUtils.getScreenHeightRatioPx(getContext(),
            VIEW_STATUS_HAVE_NEW_VERSION_HEIGHT));
        if (compoundListener.hasAccessory()) {
            // Translation and alpha are reset because createSearchTranslationYAnimators moves and
            // fades accessoryLayout during search.
            accessoryLayout.setTranslationY(0);
            accessoryLayout.setAlpha(1.0f);
            accessoryLayout.setVisibility(View.VISIBLE);
            compoundListener.setAccessoryShown(true);
            int summarySize = ThemeUtils.getTextSizePx(getContext(), 33620314);
            UiAdaptUtils.setTopMargin(headerLayout, summarySize);
            contentLayout.setGravity(Gravity.NO_GRAVITY);
        } else {
            accessoryLayout.setVisibility(View.GONE);
            contentLayout.setGravity(Gravity.CENTER_VERTICAL);
            UiAdaptUtils.setTopMargin(headerLayout, 0);
        }
        statusText.setAlpha(1.0f);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(StringRes.status_new_version);
        arrowText.setText(StringRes.arrow_text_new_version);
        turnBallView.setVisibility(View.GONE);
        searchText.setVisibility(View.GONE);
        viewState = ViewState.MAIN_NEW_VERSION_INIT;
        setMagicOsNumber(compoundListener.getMagicOsVersion());
        versionNameText.setVisibility(View.GONE);
        newVersionLayout.setAlpha(1.0f);
        newVersionLayout.setVisibility(View.VISIBLE);
        arrowView.setAlpha(1.0f);
        setArrowShow(true);
        // The arrow is shown and the card made clickable after the version and size rows are
        // refreshed from the listener.
        refreshVersionInfo();
        setCardIsClickAble(true);
        bottomLayout.setVisibility(View.GONE);
        changelogLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        UiAdaptUtils.setWrapContentHeight(versionLayout);
        // This is the only layout that shows arrowIcon; every hiding path of setArrowShow clears
        // it again.
        arrowIcon.setVisibility(View.VISIBLE);
    }

    /**
     * isStart true builds the search-start animations and false builds the stop animations. Both
     * share the turn ball, header and status/search cross-fade animators. The extra entries depend
     * on hasNewVersion, hasAccessory and the current visibility of newVersionLayout and
     * columnLayout.
     */
    private List<Animator> buildSearchAnimators(Activity context, boolean isStart) {
        List<Animator> animatorDetails = new ArrayList<>();
        List<Animator> turnballAnimatorDetails = AnimatorFactory.createSearchTurnBallAnimators(context,
            turnBallView, isStart);
        animatorDetails.addAll(turnballAnimatorDetails);
        List<Animator> magicOsAnimatorDetails = AnimatorFactory.createStaticLayoutMagicOsAnimators(context,
            headerLayout, isStart);
        animatorDetails.addAll(magicOsAnimatorDetails);

        List<Animator> descAnimators = AnimatorFactory.createPairedFadeAnimators(context,
            statusText, searchText, isStart);
        animatorDetails.addAll(descAnimators);
        if (isStart) {
            List<Animator> searchAnimatorDetails = AnimatorFactory.createSearchHeightTranslationAnimators(context,
                searchLayout, bottomLayout, true, divider);
            animatorDetails.addAll(searchAnimatorDetails);
            if (compoundListener.isCardClickable()) {
                setArrowShow(false);
            }
        } else {
            // When a new version exists, the search row stays collapsed and the version views are
            // not reverted, so the stop animation ends on the new-version content.
            boolean hasNewVersion = compoundListener.hasNewVersion();
            if (!hasNewVersion) {
                List<Animator> searchAnimatorDetails = AnimatorFactory.createSearchHeightTranslationAnimators(context,
                    searchLayout, bottomLayout, false, divider);
                animatorDetails.addAll(searchAnimatorDetails);
                arrowIcon.setVisibility(View.GONE);
            }

            setMagicOsNumber(compoundListener.getMagicOsVersion());
            statusText.setText(hasNewVersion ? StringRes.status_new_version : StringRes.status_default);

            // The cross-fade back to the plain version name runs only if the new-version views
            // were visible; otherwise there is nothing to fade out.
            if (!hasNewVersion && newVersionLayout.getVisibility() == VISIBLE) {
                List<Animator> versionNameAnimators = AnimatorFactory.createPairedFadeAnimators(
                    context, versionNameText, newVersionLayout, false);
                animatorDetails.addAll(versionNameAnimators);
                // The default arrow text is set before arrowText fades back in, replacing any
                // new-version text.
                arrowText.setText(StringRes.arrow_text_default);
                List<Animator> totalSizeAnimators = AnimatorFactory.createPairedFadeAnimators(
                    context, arrowText, sizeText, false);
                animatorDetails.addAll(totalSizeAnimators);
                List<Animator> newestVersionInfoAnimators = AnimatorFactory.createChangeHeightAnimators(
                    context, versionLayout,
                    compoundListener.getPackageType());
                animatorDetails.addAll(newestVersionInfoAnimators);
            }
            if (!compoundListener.isArrowHidden()) {
                arrowView.setVisibility(View.VISIBLE);
            }
        }
        // The accessory is reported hidden as soon as the animators are built. For the stop
        // variant, content is also top-aligned so the accessory can slide back into a non-centred
        // layout.
        if (compoundListener.hasAccessory()) {
            compoundListener.setAccessoryShown(false);
            if (!isStart) {
                contentLayout.setGravity(Gravity.NO_GRAVITY);
            }
            List<Animator> accessoryAnimatorDetails = AnimatorFactory.createSearchTranslationYAnimators(context,
                accessoryLayout, headerLayout, isStart);
            animatorDetails.addAll(accessoryAnimatorDetails);
        }

        // The column row is collapsed only when starting a search and only if it is showing;
        // stopping never expands it again.
        if (columnLayout.getVisibility() == VISIBLE && isStart) {
            List<Animator> columAnimators = AnimatorFactory.createHeightAndAlphaAnimators(context, columnLayout, true);
            animatorDetails.addAll(columAnimators);
        }
        return animatorDetails;
    }

    private List<Animator> buildSuccessAnimators(Activity context) {
        List<Animator> animatorDetails = new ArrayList<>();
        // 200 and 300 are the values passed to the timed fade helpers; searchText is given the
        // shortest one.
        Animator successSearchTextAlphaAnimator = AnimatorFactory.createTimedFadeOutAnimator(context, searchText, 200);
        animatorDetails.add(successSearchTextAlphaAnimator);

        // 状态文本展示动画
        statusText.setVisibility(VISIBLE);
        Animator statusAlphaAnimator = AnimatorFactory.createTimedFadeInAnimator(context, statusText,
            300);
        animatorDetails.add(statusAlphaAnimator);

        List<Animator> animatorTurnBallDetails = AnimatorFactory.createSearchTurnBallAnimators(context,
            turnBallView, false);
        animatorDetails.addAll(animatorTurnBallDetails);

        List<Animator> magicOsAnimator = AnimatorFactory.createStaticLayoutMagicOsAnimators(context, headerLayout, false);
        animatorDetails.addAll(magicOsAnimator);

        Animator arrowTextAlphaAnimator = AnimatorFactory.createTimedFadeOutAnimator(context, arrowText,
            300);
        animatorDetails.add(arrowTextAlphaAnimator);
        // sizeText replaces arrowText in the same place, so it is made visible here and faded in
        // while arrowText fades out.
        sizeText.setVisibility(View.VISIBLE);
        contentLayout.setGravity(Gravity.NO_GRAVITY);
        Animator sizeTextAlphaAnimator = AnimatorFactory.createTimedFadeInAnimator(context, sizeText, 300);
        animatorDetails.add(sizeTextAlphaAnimator);

        // The version swap and height change are added only when newVersionLayout is still hidden.
        // A view that already shows the new version skips them, so they do not play twice.
        if (newVersionLayout.getVisibility() == GONE) {
            Animator versionAlphaAnimator = AnimatorFactory.createTimedFadeOutAnimator(context,
                versionNameText, 300);
            animatorDetails.add(versionAlphaAnimator);
            newVersionLayout.setVisibility(View.VISIBLE);
            Animator newVersionAlphaAnimator = AnimatorFactory.createTimedFadeInAnimator(context,
                newVersionLayout, 300);
            animatorDetails.add(newVersionAlphaAnimator);
            List<Animator> newestVersionInfoAnimators = AnimatorFactory.createChangeHeightAnimators(context,
                versionLayout, compoundListener.getPackageType());
            animatorDetails.addAll(newestVersionInfoAnimators);
        }
        // The changelog animators are always added; the listener's start callback also makes
        // changelogLayout visible.
        List<Animator> changelogAnimators = AnimatorFactory.createChangeLogAnimators(context, changelogLayout);
        animatorDetails.addAll(changelogAnimators);
        return animatorDetails;
    }

    /**
     * updateViewState dispatches on these values; SEARCH is also entered from the search
     * animator's start listener.
     */
    public enum ViewState {
        DEFAULT,
        SEARCH,
        MAIN_NEW_VERSION_INIT,
        NEW_VERSION_PAGE
    }

    /**
     * compound listener
     */
    public interface CompoundListener {
        /**
         * The empty null implementation listener can also be used when the listener is null.
         *
         * {@link #EMPTY_LISTENER}
         */
        CompoundListener EMPTY_LISTENER = new CompoundListener() {
        };

        /**
         * notify card clicked.
         *
         */
        default void onCardClick() {
        }

        /**
         * Returns whether the card is clickable
         *
         * @return whether the card is clickable
         */
        default boolean isCardClickable() {
            // With EMPTY_LISTENER the card counts as clickable, so the default layout enables
            // clicks and the search start hides the arrow.
            return true;
        }

        /**
         * Set accessory view to visible or gone
         *
         * @param isVisible Visibility
         */
        default void setAccessoryShown(boolean isVisible) {
        }

        /**
         * check the arrow is hidden of card.
         *
         * @return true if the arrow icon is hidden
         */
        default boolean isArrowHidden() {
            // false means the stop animation makes arrowView visible again.
            return false;
        }

        /**
         * Get package type.
         *
         * @return package type
         */
        default int getPackageType() {
            // 0 matches none of the types 1, 10 or 11 that setVersionAndSize handles, so the
            // version and cota rows keep their visibility.
            return 0;
        }

        /**
         * Use to get cota logo
         *
         * @return Cota logo
         */
        default Bitmap getCotaLogo() {
            // A null logo is ignored by setCotaLogo.
            return null;
        }

        /**
         * Notify accessory view is clicked
         *
         */
        default void onAccessoryClick() {
        }

        /**
         * whether has a new version in checking.
         *
         * @return true if the phone has new version
         */
        default boolean hasNewVersion() {
            // false lets the default layout apply and makes the stop animation revert to the plain
            // version name.
            return false;
        }

        /**
         * check the accessory view is visible on card
         *
         * @return true if accessory can be seen
         */
        default boolean hasAccessory() {
            // false skips every accessory translation and margin branch and centres the content
            // vertically.
            return false;
        }

        /**
         * get magicOS version
         *
         * @return magic os version of String
         */
        default String getMagicOsVersion() {
            // Empty strings here and in the following getters are rejected by the setters that
            // receive them, leaving the views unchanged.
            return "";
        }

        /**
         * get cota title
         *
         * @return cota title of String
         */
        default String getCotaTitle() {
            return "";
        }

        /**
         * get package version
         *
         * @return package version of String
         */
        default String getPackageVersion() {
            return "";
        }

        /**
         * get package packageSize
         *
         * @return package packageSize of String
         */
        default String getPackageSize() {
            return "";
        }

        /**
         * get cota value
         *
         * @return cota value of String
         */
        default String getCotaValue() {
            return "";
        }

        /**
         * get column width
         *
         * @return columnWidth
         */
        default int getColumnWidth2() {
            // 0 makes updateVersionMaxWidth return before computing any width cap.
            return 0;
        }
    }
}
