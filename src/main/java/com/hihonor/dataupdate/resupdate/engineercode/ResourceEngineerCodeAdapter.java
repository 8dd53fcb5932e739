/*
 * Shows resource registrations as numbered cards in a RecyclerView. The constructor copies the
 * given entries into the adapter's own list, and onCreateViewHolder inflates one item layout per
 * row. onBindViewHolder fills the title with a one-based index, a dot and the name, and puts the
 * description below it. Only the last row gets a bottom margin, read from a dimension resource,
 * and every other row has its margin reset to zero. Every row reports group 0 and -1 for both
 * divider paddings to the card base class.
 */
package com.hihonor.dataupdate.resupdate.engineercode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.register.ResRegister;

import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源工程码显示 adapter
 *
 */
public class ResourceEngineerCodeAdapter extends HnAbsCardAdapter<ResourceEngineerCodeAdapter.ViewHolder> {
    private static final String PATH_SEPARATOR = "/";

    private static final String DOT_SEPARATOR = ".";

    /**
     * Filled once in the constructor by copying the caller's entries, so later changes to the
     * caller's list are not shown.
     */
    private final List<ResRegister> items = new ArrayList<>();

    private final Context context;

    /**
     * ResourceEngineerCodeAdapter
     *
     * @param context context
     * @param items   items
     */
    public ResourceEngineerCodeAdapter(Context context, List<ResRegister> items) {
        this.context = context;
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ResRegister item = items.get(position);
        // The number is one-based while position is zero-based: position 0 with name "foo" gives
        // "1.foo".
        holder.titleView.setText((position + 1) + DOT_SEPARATOR + item.getName());
        holder.subtitleView.setText(item.getDescription());
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        // Only margin-aware params carry bottomMargin; any other layout params leave the row
        // untouched.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Rows are recycled, so the margin is set on every bind. With 3 items, position 2 gets
            // the dimension value, and positions 0 and 1 get 0, which clears a margin left from an
            // earlier bind as the last row.
            int marginValue = (int) context.getResources()
                .getDimension(ResUpdateResources.DimenRes.engineer_code_last_item_margin_bottom);
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = position != items.size() - 1 ? 0 : marginValue;
            holder.container.setLayoutParams(layoutParams);
        }
        // The card base class is called last, after the text and margin are in place.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getGroupId(int position) {
        // Every row is placed in the same group, 0.
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
            .inflate(ResUpdateResources.LayoutRes.item_engineer_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        return -1;
    }

    @Override
    public int getDividerPaddingStart(int position) {
        return -1;
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public HwTextView titleView;

        public HwTextView subtitleView;

        public LinearLayout container;

        /**
         * ViewHolder
         *
         * @param itemView itemView
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The three views are looked up once per holder, so binding does not search the view
            // tree again.
            this.titleView = itemView.findViewById(ResUpdateResources.IdRes.engineer_code_title);
            this.subtitleView = itemView.findViewById(ResUpdateResources.IdRes.engineer_code_description);
            container = itemView.findViewById(ResUpdateResources.IdRes.engineer_code_container);
        }
    }
}
