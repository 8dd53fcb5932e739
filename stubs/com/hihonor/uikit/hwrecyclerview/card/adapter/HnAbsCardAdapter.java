// Stand-in for the UI kit's card list adapter
// (com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter), which the tree holds under no
// name: rows of one group share a card, so the first and last row of a group get rounded corners.
package com.hihonor.uikit.hwrecyclerview.card.adapter;

import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the UI kit's card list adapter.
 *
 * @param <VH> the row holder
 */
public abstract class HnAbsCardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final float RADIUS = 24f;

    private static final int CARD_COLOR = 0xFFFFFFFF;

    /** The group of a row; rows of one group form one card. */
    protected abstract int getGroupId(int position);

    public boolean isCardEffectEnable() {
        return true;
    }

    public int getDividerPaddingStart(int position) {
        return 0;
    }

    public int getDividerPaddingEnd(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (!isCardEffectEnable()) {
            return;
        }
        int group = getGroupId(position);
        boolean first = position == 0 || getGroupId(position - 1) != group;
        boolean last = position == getItemCount() - 1 || getGroupId(position + 1) != group;
        float top = first ? RADIUS : 0f;
        float bottom = last ? RADIUS : 0f;
        GradientDrawable card = new GradientDrawable();
        card.setColor(CARD_COLOR);
        card.setCornerRadii(new float[] {top, top, top, top, bottom, bottom, bottom, bottom});
        holder.itemView.setBackground(card);
    }
}
