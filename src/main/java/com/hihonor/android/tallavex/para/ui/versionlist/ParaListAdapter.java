/*
 * RecyclerView adapter that inflates one para_version_item row per ParaVersionItem and fills in
 * its title, version and changelog. The holder looks up the three TextViews once per inflated
 * view, so binding only sets text and visibility.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.ouc.R;

import java.util.List;

/**
 * Rows of the parameter version list.
 */
public class ParaListAdapter extends RecyclerView.Adapter<ParaListAdapter.ItemHolder> {
    /**
     * The list is kept as passed, not copied, so later changes to it need the adapter's notify
     * calls to show.
     */
    private final List<ParaVersionItem> items;

    public ParaListAdapter(List<ParaVersionItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.para_version_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ParaVersionItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.version.setText(item.getVersion());
        holder.changelog.setText(item.getChangelog());
        // Only a null changelog hides the view; an empty string stays visible.
        holder.changelog.setVisibility(item.getChangelog() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;

        final TextView version;

        final TextView changelog;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.para_item_title);
            version = itemView.findViewById(R.id.para_item_version);
            changelog = itemView.findViewById(R.id.para_item_changelog);
        }
    }
}
