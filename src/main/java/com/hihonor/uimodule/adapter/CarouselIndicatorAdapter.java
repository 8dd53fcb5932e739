/*
 * Supplies pages for a view pager from a list of card beans. Each page is inflated once per
 * position and kept in a position-keyed cache until the pager destroys it. instantiateItem either
 * builds a new page or reuses the cached view, detaching it from any old parent and rebinding its
 * text. A new page gets an image loaded through Glide from a local icon file with a remote
 * thumbnail, plus a title and subtitle. setCards swaps the list and rebinds only the text of
 * cached pages, so their images keep what was loaded when they were built.
 */
package com.hihonor.uimodule.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.io.File;
import java.util.List;

public class CarouselIndicatorAdapter extends HwPagerAdapter {
    private final Context context;
    /**
     * Pages keyed by adapter position; entries are added when a page is first inflated and dropped
     * in destroyItem, so the cache holds only pages the pager still keeps.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();
    private List<CardsRespBean.CardBean> cards;
    /**
     * Full item width in pixels; the text block on ordinary pages is sized to half of it, so 600
     * gives 300.
     */
    private int itemWidth;
    private OnItemClickListener listener;
    /**
     * Read only while a page is being inflated, so setMagicOsNumber must be called before the
     * first page is built for its value to matter; cached pages are not rebuilt when it changes.
     */
    private String magicOsNumber;

    public CarouselIndicatorAdapter(Context context, List<CardsRespBean.CardBean> cards, int itemWidth, OnItemClickListener listener) {
        this.context = context;
        this.cards = cards;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    /**
     * Rewrites only the title and subtitle from the current list; the image and the widths set at
     * inflation stay as they were. The position must be within the list.
     */
    private void bindPage(View view, int position) {
        TextView titleView = view.findViewById(AppResources.IdRes.F1);
        TextView subtitleView = view.findViewById(AppResources.IdRes.D1);

        titleView.setText(cards.get(position).getHiTitle());
        subtitleView.setText(cards.get(position).getHiSubtitle());
    }

    public void setMagicOsNumber(String magicOsNumber) {
        this.magicOsNumber = magicOsNumber;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the cache entry means a later instantiateItem for this position inflates a
        // fresh view instead of reusing the removed one.
        viewCache.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return cards != null ? cards.size() : 0;
    }

    public void setCards(List<CardsRespBean.CardBean> cards) {
        this.cards = cards;

        // Walks the cache by index and reads each entry's position key, since keys need not be
        // contiguous.
        for (int index = 0; index < viewCache.size(); index++) {
            int position = viewCache.keyAt(index);
            // Only cached positions still inside the new list are rebound; with pages 0 to 4
            // cached and a new list of 3, pages 3 and 4 keep their old text until destroyed.
            if (position < this.cards.size()) {
                View view = viewCache.get(position);
                bindPage(view, position);
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            // Inflated without a parent because the view is added to the container explicitly at
            // the end of this method.
            view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.O, null);
            HwImageView imageView = view.findViewById(AppResources.IdRes.C1);
            TextView titleView = view.findViewById(AppResources.IdRes.F1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.DimenRes.P1));
            TextView subtitleView = view.findViewById(AppResources.IdRes.D1);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.DimenRes.G1));
            // The lambda captures the position at inflation; the cached view is reused only for
            // the same key, so the reported index still matches the page.
            imageView.setOnClickListener(v -> {
                onItemClick(position, v);
            });
            // When isCodeTen accepts magicOsNumber, the first page shows empty text. Its image is
            // set to a fixed drawable only when the number is exactly "10"; otherwise the image is
            // left as inflated and only a log line is written.
            if (SystemInfoUtils.isCodeTen(magicOsNumber) && position == 0) {
                if ("10".equals(magicOsNumber)) {
                    imageView.setImageResource(AppResources.DrawableRes.ri);
                } else {
                    LogUtil.logInfo("HnUpdateService", "CarouselIndicatorAdapter magicOsNumber other");
                }
                titleView.setText("");
                subtitleView.setText("");
            } else {
                // The icon file loads with a placeholder, while the card's image URL loads as a
                // thumbnail request that falls back to the same drawable on error.
                File imageFile = SystemInfoUtils.getIconFile(context, cards.get(position).getFunNum(), true);
                Glide.with(context).load(imageFile).placeholder(AppResources.DrawableRes.fj).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(Glide.with(context).load(cards.get(position).getHiImageName24()).error(AppResources.DrawableRes.fj)).into(imageView);
                titleView.setText(cards.get(position).getHiTitle());
                subtitleView.setText(cards.get(position).getHiSubtitle());

                LinearLayout layout = view.findViewById(AppResources.IdRes.E1);
                // Only ordinary pages get the half-width text block; the special first page keeps
                // its layout width.
                UiAdaptUtils.setViewWidth(layout, itemWidth / 2);
            }

            viewCache.put(position, view);
        } else {
            // A cached view may still be attached to a container; it is detached first, because
            // adding a view that already has a parent throws on Android.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            bindPage(view, position);
        }

        viewGroup.addView(view);
        return view;
    }

    /**
     * Only the position reaches the listener, not the clicked view, and nothing happens when no
     * listener was given.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
