/*
 * ListView adapter that shows one text row per DeviceInfo2, filled with its serial number or
 * hidden when that is empty. getView reuses rows through a view holder stored as the view tag and
 * keeps the holder of the row being bound in a field. bindDescription then writes through that
 * field, so it must run only after getView has set it. setDescriptions takes the first list it is
 * given and afterwards copies new contents into that same list, then refreshes the view.
 */
package com.hihonor.tallavex.tv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.util.CollectionUtils;
import com.hihonor.ouc.R;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import device.DeviceInfo2;

import java.util.List;

/**
 * Update description adapter.
 */
public class UpdateDescriptionAdapter extends BaseAdapter {
    /**
     * May be null until a list is supplied; once set, this list object is kept and later contents
     * are copied into it.
     */
    private List<DeviceInfo2> descriptions;

    /**
     * Holder of the row most recently passed through getView, shared by bindDescription and
     * getHolder rather than passed as an argument.
     */
    private DescriptionViewHolder holder;

    private LayoutInflater inflater;

    public UpdateDescriptionAdapter(Context context, List<DeviceInfo2> descriptions) {
        this.descriptions = descriptions;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Writes into the title view of the current holder field, not into a holder passed in.
     */
    private void bindDescription(DeviceInfo2 updateDescription) {
        if (updateDescription == null) {
            LogUtil.logWarn("HnUpdateService", "updateDescription is invalid.");
            return;
        }
        // An empty or null serial number hides the title with GONE, so the row takes no space for
        // it.
        if (!TextUtils.isEmpty(updateDescription.getSerialNumber())) {
            DescriptionViewHolder.titleOf(holder).setText(updateDescription.getSerialNumber());
            DescriptionViewHolder.titleOf(holder).setVisibility(View.VISIBLE);
        } else {
            DescriptionViewHolder.titleOf(holder).setVisibility(View.GONE);
        }
    }

    public DescriptionViewHolder getHolder() {
        return holder;
    }

    public void setDescriptions(List<DeviceInfo2> descriptions) {
        // With no list yet the given one is adopted by reference; with a different list the
        // current one is cleared and refilled, so the list first passed to the constructor is
        // changed in place.
        if (null == this.descriptions) {
            this.descriptions = descriptions;
        } else if (this.descriptions != descriptions) {
            this.descriptions.clear();
            this.descriptions.addAll(descriptions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == descriptions ? 0 : descriptions.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        // Empty lists and out-of-range positions give null; only the out-of-range case is logged.
        if (CollectionUtils.isListEmpty(descriptions)) {
            return null;
        }
        if (position < descriptions.size() && position >= 0) {
            return descriptions.get(position);
        }
        LogUtil.logWarn("HnUpdateService", "The update description item info out of the index or invalid.");

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row gets a fresh holder whose title view is looked up once and saved as the
            // tag for later reuse.
            holder = new DescriptionViewHolder();
            convertView = inflater.inflate(R.layout.customer_text_view, null);
            DescriptionViewHolder.setTitleOf(holder, convertView.findViewById(R.id.main_title));
            convertView.setTag(holder);
        } else {
            // When a recycled view's tag is not a holder, the field keeps its earlier value, so
            // the null check below stops binding only if no holder was ever created.
            if (convertView.getTag() instanceof DescriptionViewHolder) {
                holder = (DescriptionViewHolder) convertView.getTag();
            } else {
                LogUtil.logWarn("HnUpdateService", "Get the tag failure.");
            }
        }
        if (holder == null) {
            LogUtil.logWarn("HnUpdateService", "The view holder is null.");
            return convertView;
        }
        if (CollectionUtils.isListEmpty(descriptions)) {
            LogUtil.logWarn("HnUpdateService", "The update description info list is invalid.");
            return convertView;
        }
        // A position outside the list, for example 3 in a list of size 3, returns the row unbound.
        if (position >= descriptions.size() || position < 0) {
            LogUtil.logWarn("HnUpdateService", "The index is invalid.");
            return convertView;
        }
        DeviceInfo2 description = descriptions.get(position);
        if (description == null) {
            LogUtil.logWarn("HnUpdateService", "The update description is invalid.");
            return convertView;
        }
        bindDescription(description);
        return convertView;
    }

    /**
     * Holds the title view of one row; the static titleOf and setTitleOf do the same as the getter
     * and setter on a given holder.
     */
    public static class DescriptionViewHolder {
        private HwTextView titleView;

        public HwTextView getTitleView() {
            return titleView;
        }

        public void setTitleView(HwTextView titleView) {
            this.titleView = titleView;
        }

        static HwTextView titleOf(DescriptionViewHolder holder) {
            return holder.titleView;
        }

        static void setTitleOf(DescriptionViewHolder holder, HwTextView title) {
            holder.titleView = title;
        }
    }
}
