/*
 * Binds highlight cards into a RecyclerView card list, showing each card's icon, title and
 * subtitle, and opens an introduction screen when the icon is tapped. A full bind loads the image
 * through Glide, sets the texts and fixes the text block's height; in right-to-left layouts it
 * also aligns that block to the end. A bind carrying a partial-refresh payload only resets the two
 * texts. setCards replaces the list and sends per-row change notifications with that payload, so
 * rows whose index survives keep their image and layout and only their text is rewritten. A tap
 * launches the introduction screen and then reports a JSON event.
 */
package com.hihonor.uimodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.ReportHelper;
import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.phone.hwcardview.widget.HwCardView;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.AppResources;
import com.hihonor.uimodule.activity.HighlightIntroductionActivity;
import com.hihonor.uimodule.activity.HighlightListLauncher;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HighlightAdapter extends HnAbsCardAdapter<HighlightAdapter.ViewHolder> {
    /**
     * Bundle key that marks a change notification as text-only; setCards writes it and the payload
     * bind checks for it.
     */
    private static final String PARTIAL_REFRESH_KEY = "PARTIAL_REFRESH";

    private final Context context;
    private final boolean isTransitions;
    private List<CardsRespBean.CardBean> cards;
    private OnItemClickListener listener;
    /**
     * Passed to the icon file lookup, put into the launch intent and sent in each tap report.
     */
    private boolean isNewVersion;

    public HighlightAdapter(Activity context, List<CardsRespBean.CardBean> cards, boolean isTransitions, boolean isNewVersion) {
        this.context = context;
        this.cards = cards;
        this.isTransitions = isTransitions;
        this.isNewVersion = isNewVersion;
        // Logs the whole card list serialized to JSON when the adapter is built.
        LogUtil.logInfo("HnUpdateService", "HighlightAdapter mIsTransitions = " + JsonUtils.toJson(cards));
    }

    /**
     * Builds the intent with the card's CDN URL, function number, the system language property,
     * title and version flag, and hands it to the launcher rather than starting it here. The
     * report is built only after the launch, so a JSONException there is just logged and does not
     * affect the launch.
     */
    private void openIntroduction(int position, View view) {
        Intent intent = new Intent(context, HighlightIntroductionActivity.class);
        HighlightListLauncher.launch(context, intent.putExtra("html_url", cards.get(position).getCdnUrl())
                .putExtra("fun_num", cards.get(position).getFunNum())
                .putExtra("language", SystemInfoUtils.getPropertiesLanguage())
                .putExtra("title", cards.get(position).getHiTitle())
                .putExtra("is_new_version", isNewVersion));
        try{
            JSONObject card = new JSONObject();
            // The report carries the version flag as the string "true" or "false", the card title,
            // the card id and a fixed source label.
            card.put("h_inv", String.valueOf(isNewVersion));
            card.put("h_title", cards.get(position).getHiTitle());
            card.put("h_cid", cards.get(position).getCardId());
            card.put("h_cs", "version activity");
            LogUtil.logInfo("HnUpdateService", "highlight new version activity card report");
            ReportHelper.reportJson(context, 179, card);
        } catch (JSONException e){
            LogUtil.logInfo("HnUpdateService", "version activity onItemClick report error");
        }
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
        // RecyclerView passes a non-empty payload list only for notifications that carried a
        // payload, such as those from setCards. Only the first payload is read and it must be a
        // Bundle, and such binds return before the base class bind.
        if (!payloads.isEmpty()) {
            Bundle diffBundle = (Bundle) payloads.get(0);
            if (diffBundle.containsKey(PARTIAL_REFRESH_KEY)) {
                ViewHolder.getTitle(holder).setText(cards.get(position).getHiTitle());
                ViewHolder.getSubtitle(holder).setText(cards.get(position).getHiSubtitle());
            }
            return;
        } else {
            // The local icon file loads with a placeholder, and the card's image URL loads as a
            // thumbnail that falls back to the same drawable on error.
            File imageFile = SystemInfoUtils.getIconFile(context, cards.get(position).getFunNum(), isNewVersion);
            Glide.with(context).load(imageFile).placeholder(AppResources.DrawableRes.fj).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(Glide.with(context).load(cards.get(position).getHiImageName24()).error(AppResources.DrawableRes.fj)).into(holder.imageView);

            ViewHolder.getTitle(holder).setText(cards.get(position).getHiTitle());
            ViewHolder.getSubtitle(holder).setText(cards.get(position).getHiSubtitle());
            LinearLayout featureContainer = holder.featureContainer;
            // 大标题的高度
            UiAdaptUtils.setViewHeight(featureContainer, context.getResources().getDimensionPixelSize(AppResources.DimenRes.y1));
            // Only right-to-left layouts get the align-end rule, the end margin and end-aligned
            // gravity.
            if (UiAdaptUtils.isRtlLayout(context)) {
                UiAdaptUtils.addRelativeLayoutRule(featureContainer, RelativeLayout.ALIGN_PARENT_END);
                // 边距设置
                int marginSizeSmall = context.getResources().getDimensionPixelSize(AppResources.DimenRes.I1);
                UiAdaptUtils.setMarginEnd(holder.featureContainer, marginSizeSmall);
                featureContainer.setGravity(Gravity.END | Gravity.CENTER);
            }
            // The lambda captures the bound position. Partial binds return early, so a row whose
            // index survives setCards keeps the handler from its last full bind, and that handler
            // reads the card at that index from the current list.
            holder.imageView.setOnClickListener(v -> {
                openIntroduction(position, v);
            });
        }
        super.onBindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.M, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The new list must not be null. One change notification with a partial-refresh payload is
     * posted per index that both lists hold; the rows past the shorter list are notified as
     * inserted or removed.
     */
    public void setCards(List<CardsRespBean.CardBean> cards) {
        // Counted before the swap so the old size drives the range notifications; a null old list
        // counts as 0.
        int oldCount = getItemCount();
        this.cards = cards;
        // Replacing 5 rows with 3 posts changes for rows 0 to 2 and removes rows 3 and 4.
        // Replacing 3 rows with 5 posts changes for rows 0 to 2 and inserts 2 rows starting at 3.
        for (int i = 0; i < Math.min(oldCount, cards.size()); i++) {
            Bundle partialRefreshDiffBundle = new Bundle();
            // Only the key's presence is checked; its value is never read.
            partialRefreshDiffBundle.putString(PARTIAL_REFRESH_KEY, "");
            notifyItemChanged(i, partialRefreshDiffBundle);
        }
        if (cards.size() > oldCount) {
            notifyItemRangeInserted(oldCount, cards.size() - oldCount);
        } else if (cards.size() < oldCount) {
            notifyItemRangeRemoved(cards.size(), oldCount - cards.size());
        }
    }

    @Override
    public int getItemCount() {
        return cards != null ? cards.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Title and subtitle are private and reached through the static getters below; the other views
     * are public fields looked up once in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;
        private HwTextView subtitleView;

        public HwCardView cardView;
        public HwImageView imageView;

        public LinearLayout featureContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(AppResources.IdRes.B1);
            imageView = itemView.findViewById(AppResources.IdRes.C1);
            featureContainer = itemView.findViewById(AppResources.IdRes.E1);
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
