/*
 * RecyclerView adapter that shows one row per DeviceStatus, with the device name and a right
 * chevron that is visible only when the status is 1. The list is kept by reference and may be
 * null, in which case the adapter shows no rows. Every row shares the one click listener; the
 * row's adapter position is stored as the view tag so the listener can tell which row was clicked.
 * Item ids are simply positions, reported as stable.
 */
package com.hihonor.tallavex.tv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.tv.hwlistpattern.widget.HwFocusGradientLinearLayout;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import device.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

public class ParaVersionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced wholesale by the constructor or setItems, never copied, so changes to the caller's
     * list show up here; null is allowed and counts as empty.
     */
    private List<DeviceStatus> items = new ArrayList<>();

    private LayoutInflater inflater = null;

    private View.OnClickListener clickListener = null;

    public ParaVersionAdapter() {
        this(null);
    }

    public ParaVersionAdapter(List<DeviceStatus> versionInfo) {
        items = versionInfo;
        // The inflater is built from the application instance, so the adapter needs no context
        // from its caller.
        this.inflater = LayoutInflater.from(TallaVexApplication.getInstance());
        // Stable ids are declared, but getItemId returns the position, so an id belongs to a slot
        // rather than to a device.
        setHasStableIds(true);
    }

    @Nullable
    private DeviceStatus getItem(int position) {
        // A null list or an out-of-range position gives null, and onBindViewHolder then leaves the
        // row with whatever it showed before.
        if (items == null) {
            return null;
        }
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * No notify call is made here, so the caller must notify the adapter after swapping the list,
     * or the RecyclerView keeps the old row count.
     */
    public void setItems(List<DeviceStatus> deviceStatuses) {
        this.items = deviceStatuses;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceStatus deviceStatus = getItem(position);
        if (deviceStatus == null) {
            return;
        }
        // The click listener reads this tag to learn which item was clicked; it only stays correct
        // while rows are rebound after the list changes.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindName(deviceStatus);
            itemViewHolder.bindChevron(deviceStatus);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches item views itself.
        View itemView = inflater.inflate(R.layout.item_layout_entry, parent, false);
        if (itemView instanceof HwFocusGradientLinearLayout) {
            HwFocusGradientLinearLayout wrap = (HwFocusGradientLinearLayout) itemView;
            // Focus and click effects of the gradient layout are turned off only when the root
            // view has that type.
            wrap.setWindowFocusSensitive(false);
            wrap.setFocusedItemClickAnimEnabled(false);
        }
        return new ItemViewHolder(itemView);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private HwTextView nameText;

        private HwImageView chevronView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            chevronView = itemView.findViewById(R.id.item_chevron_right);
        }

        public void bindName(DeviceStatus deviceStatus) {
            if (deviceStatus != null && nameText != null) {
                nameText.setText(deviceStatus.getDeviceName());
            }
        }

        public void bindChevron(DeviceStatus deviceStatus) {
            if (deviceStatus == null) {
                return;
            }

            // Only status 1 shows the chevron; INVISIBLE rather than GONE keeps its space, so
            // names line up across rows.
            if (1 == deviceStatus.getStatus()) {
                chevronView.setVisibility(View.VISIBLE);
            } else {
                chevronView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
