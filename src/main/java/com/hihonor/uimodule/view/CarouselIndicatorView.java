/*
 * Shows a horizontally paged carousel of tip cards with an optional dot indicator. Layout
 * attributes are read once at construction; bind then configures the pager from them, fills a
 * CarouselAdapter with cached cards, and starts a background request when the cache is marked as
 * not matching. The request's reply arrives on a main-thread Handler, which replaces the adapter's
 * cards. onDetachedFromWindow clears that handler's queue so late replies are dropped.
 */
package com.hihonor.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.basemodule.tips.TipCardBeanResult;
import com.hihonor.basemodule.tips.TipsCardLoader;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.adapter.CarouselAdapter;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.util.List;

/**
 * 通用Tips卡片控件
 *
 */
public class CarouselIndicatorView extends RelativeLayout {

    /**
     * Whether the dot indicator may be shown at all; when true it is still hidden for one card or
     * fewer.
     */
    private boolean indicatorVisible;

    /**
     * When true, bind adds side padding and a page transformer so neighbouring pages sit beside
     * the current one.
     */
    private boolean showIndicator;

    /**
     * Bottom margin for the indicator in pixels; zero leaves the layout's own margin.
     */
    private int indicatorMargin;

    /**
     * 卡片适配器
     */
    private CarouselAdapter adapter;

    private HwViewPager viewPager;

    /**
     * Side padding in pixels from XML; zero means the carousel_page_padding dimension is used
     * instead.
     */
    private int padding;

    /**
     * Starting card index, passed to the adapter when it is created in bind.
     */
    private int initialPosition;

    /**
     * Created by refreshTips only, so it stays null when the cache matched and no request was
     * made.
     */
    private Handler handler;

    /**
     * Does not call readAttributes, so every attribute field keeps its Java default: false flags
     * and zero sizes.
     */
    public CarouselIndicatorView (Context context) {
        super(context);
        initView(context);
    }

    public CarouselIndicatorView (@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Attributes are read after inflation; they only take effect when bind runs.
        readAttributes(context, attrs);
    }

    public CarouselIndicatorView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        readAttributes(context, attrs);
    }

    private void readAttributes (@NonNull Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CarouselIndicatorView);
        // Defaults when the attribute is absent: showIndicator true, padding 0, indicatorVisible
        // false, indicatorMargin 0.
        showIndicator = typedArray.getBoolean(AppResources.StyleableRes.CarouselIndicatorView_showIndicator, true);
        padding = typedArray.getDimensionPixelSize(AppResources.StyleableRes.CarouselIndicatorView_padding, 0);
        indicatorVisible = typedArray.getBoolean(
                AppResources.StyleableRes.CarouselIndicatorView_indicatorVisible, false);
        indicatorMargin = typedArray.getDimensionPixelSize(
                AppResources.StyleableRes.CarouselIndicatorView_indicatorMargin, 0);
        typedArray.recycle();
    }

    private void createHandler (String tipCode) {
        // Bound to the main looper so adapter updates run on the UI thread even though the request
        // runs on a pool thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage (@NonNull Message msg) {
                // Only messages with what equal to 7 carrying a CardsRespBean update the cards;
                // other codes go to the default Handler handling.
                if (msg.what == 7) {
                    Object object = msg.obj;
                    if (object instanceof CardsRespBean) {
                        CardsRespBean cardsRespBean = (CardsRespBean) object;
                        // An empty or null top-card list leaves the current cards unchanged.
                        List<CardsRespBean.CardBean> temp = SystemInfoUtils.getTopCardBeans(cardsRespBean);
                        if (SystemInfoUtils.isListNotEmpty(temp)) {
                            // For tip codes where isCodeTen is true, a blank CardBean is put at
                            // index 0, matching what bind does to the cached list.
                            if (SystemInfoUtils.isCodeTen(tipCode)) {
                                temp.add(0, new CardsRespBean.CardBean());
                            }
                            // Uses the adapter created in bind; the request starts only at the end
                            // of bind, after the adapter exists.
                            adapter.setCards(temp);
                        }
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    private void initView (Context context) {
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.carousel_indicator_view, this, true);
        viewPager = findViewById(AppResources.IdRes.carousel_view_pager);
    }

    private void requestTips () {
        // The handler is passed along so the loader can post its reply to the main thread.
        TipsCardLoader.requestTipsCards(SystemInfoUtils.getTipsRequestHeadMap(true), handler, true);
    }

    private void refreshTips (String tipCode) {
        // The handler must be created before the task is queued, since requestTips reads the
        // field.
        createHandler(tipCode);
        // 异步请求卡片数据
        ThreadPoolManager.getInstance().execute(this::requestTips);
    }

    /**
     * 绑定viewPager
     * @param context 上下文
     * @param tipCode 卡片code
     * @param cardPosition 卡片位置
     * @param cacheResult 源数据
     * @param callback 卡片回调
     */
    public void bind (Context context,
                      String tipCode,
                      int cardPosition,
                      TipCardBeanResult cacheResult,
                      final CarouselAdapter.ItemListener callback) {
        // The list is changed in place when a blank card is added, so the caller's cached result
        // is changed too.
        List<CardsRespBean.CardBean> cacheList = cacheResult.getFilterList();
        if (SystemInfoUtils.isCodeTen(tipCode)) {
            if (cacheList != null) {
                cacheList.add(0, new CardsRespBean.CardBean());
            }
        }
        initialPosition = cardPosition;
        final int paddingInPixels;
        if (showIndicator) {
            // An XML padding of zero falls back to the carousel_page_padding dimension.
            if (padding == 0) {
                paddingInPixels = getResources().getDimensionPixelSize(AppResources.DimenRes.carousel_page_padding);
            } else {
                paddingInPixels = padding;
            }
            TranslationPageTransformer transformer = new TranslationPageTransformer(paddingInPixels);
            viewPager.setPageTransformer(false, transformer);
            // Equal left and right padding with clipToPadding off lets adjacent pages draw inside
            // the padding.
            viewPager.setPadding(paddingInPixels, 0, paddingInPixels, 0);
            viewPager.setClipToPadding(false);
        }
        viewPager.setDynamicSpringAnimaitionEnabled(false);
        // Built from the possibly null cached list; a later reply from the handler replaces the
        // cards.
        adapter = new CarouselAdapter(context, cacheList, initialPosition, callback);
        adapter.setTipCode(tipCode);
        viewPager.setAdapter(adapter);
        HwDotsPageIndicator hwDotsPageIndicator = findViewById(AppResources.IdRes.carousel_page_indicator);
        if (indicatorVisible) {
            if (cacheList != null) {
                // The dots show only when there are two or more cards, counting any blank card
                // added above; a null list leaves the indicator's visibility as it was.
                hwDotsPageIndicator.setVisibility(cacheList.size() > 1 ? View.VISIBLE : View.GONE);
            }
            if (indicatorMargin != 0) {
                UiAdaptUtils.setBottomMargin(hwDotsPageIndicator, indicatorMargin);
            }
        } else {
            hwDotsPageIndicator.setVisibility(GONE);
        }
        // The indicator is tied to the pager even when it is hidden.
        hwDotsPageIndicator.setViewPager(viewPager);
        // A cache that does not match starts a background refresh; otherwise no request or handler
        // is created.
        if (!cacheResult.isMatch()) {
            refreshTips(tipCode);
        }
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        // Drops any pending reply so it cannot update the adapter after the view is detached.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
