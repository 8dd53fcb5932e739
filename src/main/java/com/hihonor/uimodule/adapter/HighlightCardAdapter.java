/*
 * Binds highlight cards into a RecyclerView card list with an icon, title and subtitle per row,
 * and forwards icon taps to a listener as a position. A full bind loads the image through Glide
 * and sets both texts and the click handler. A bind whose first payload Bundle holds the
 * partial-refresh key only resets the texts and returns before the base class bind. A listener
 * must be set through setOnItemClickListener before any icon is tapped, since the click path calls
 * it directly.
 */
package com.hihonor.uimodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;

import java.io.File;
import java.util.List;

public class HighlightCardAdapter extends HnAbsCardAdapter<HighlightCardAdapter.ViewHolder> {

    /**
     * This class never posts the key itself; a change notification whose Bundle payload holds it
     * triggers a text-only bind.
     */
    private static final String PARTIAL_REFRESH_KEY = "PARTIAL_REFRESH";
    private final Context context;
    private List<CardsRespBean.CardBean> cards;
    private OnItemClickListener listener;
    /**
     * Given to the icon file lookup on each full bind.
     */
    private boolean isTransitions;

    public HighlightCardAdapter(Activity context, List<CardsRespBean.CardBean> cards, boolean isTransitions) {
        this.context = context;
        this.cards = cards;
        this.isTransitions = isTransitions;
    }

    /**
     * Only the position is forwarded; the tapped view is ignored.
     */
    private void onItemClick(int position, View view) {
        listener.onItemClick(position);
    }

    @Override
    protected int getGroupId(int position) {
        return 0;
    }

    @Override
    public boolean isCardEffectEnable() {
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read and it must be a Bundle; when it lacks the key nothing
        // changes, but the bind still returns early.
        if (!payloads.isEmpty()) {
            Bundle diffBundle = (Bundle) payloads.get(0);
            if (diffBundle.containsKey(PARTIAL_REFRESH_KEY)) {
                ViewHolder.getTitle(holder).setText(cards.get(position).getHiTitle());
                ViewHolder.getSubtitle(holder).setText(cards.get(position).getHiSubtitle());
            }
            return;
        } else {
            // Loads the icon file with a placeholder, and the card's image URL as a thumbnail that
            // falls back to the same drawable on error.
            File imageFile = SystemInfoUtils.getIconFile(context, cards.get(position).getFunNum(), isTransitions);
            Glide.with(context).load(imageFile).placeholder(AppResources.DrawableRes.fj).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(Glide.with(context).load(cards.get(position).getHiImageName24()).error(AppResources.DrawableRes.fj)).into(holder.imageView);

            ViewHolder.getTitle(holder).setText(cards.get(position).getHiTitle());
            ViewHolder.getSubtitle(holder).setText(cards.get(position).getHiSubtitle());

            // The handler is set only on full binds and captures that bind's position; partial
            // binds keep the earlier handler.
            holder.imageView.setOnClickListener(v -> onItemClick(position, v));
        }
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.N, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields a row count of 0.
        return cards != null ? cards.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;
        private HwTextView subtitleView;

        public HwCardView cardView;
        public HwImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(AppResources.IdRes.B1);
            imageView = itemView.findViewById(AppResources.IdRes.C1);
            titleView = itemView.findViewById(AppResources.IdRes.F1);
            subtitleView = itemView.findViewById(AppResources.IdRes.D1);
        }

        static HwTextView getTitle(ViewHolder holder) {
            return holder.titleView;
        }

        static HwTextView getSubtitle(ViewHolder holder) {
            return holder.subtitleView;
        }
    }
}
