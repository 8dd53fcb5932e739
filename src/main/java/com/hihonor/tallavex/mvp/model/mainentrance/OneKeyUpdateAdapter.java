/*
 * Base ListView adapter for the main-entrance rows. It owns the item list and recycles row views
 * through a ViewHolder tag, and it binds the label, an empty version line, alpha and the enabled
 * state. A subclass reads items, hasAccessoryDevice and the holder's button to bind the rest.
 */
package com.hihonor.tallavex.mvp.model.mainentrance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.ouc.R;
import com.hihonor.uikit.hwprogressbutton.widget.HwProgressButton;

import java.util.ArrayList;

/**
 * List adapter of the main entrance rows: each row shows an item's label, a version line and an
 * update button; the subclass binds the update state.
 */
public class OneKeyUpdateAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by setItems; the adapter keeps no copy.
     */
    protected ArrayList<AccessoryItem> items = new ArrayList<>();

    /**
     * Whether an accessory is connected; set with the items.
     */
    protected boolean hasAccessoryDevice;

    private final LayoutInflater inflater;

    public OneKeyUpdateAdapter(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored by reference, so later changes to it appear only after another
     * notifyDataSetChanged.
     */
    public void setItems(@NonNull ArrayList<AccessoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Also handles a subclass that sets the field to null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused only when its tag is a ViewHolder; any other view is replaced
        // with a new inflation.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = inflater.inflate(R.layout.accessory_list_item, parent, false);
            view.setTag(new ViewHolder(view));
        }
        AccessoryItem item = (AccessoryItem) getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // For a null item the row keeps whatever a recycled view last showed.
        if (item != null) {
            holder.label.setText(item.getLabel());
            // Cleared here so that a recycled row does not keep another item's version; the
            // subclass fills it in.
            holder.versionName.setText("");
            view.setAlpha(item.getAlpha());
            view.setEnabled(item.isEnabled());
        }
        return view;
    }

    /**
     * Views of one row.
     */
    protected static class ViewHolder {
        final TextView label;

        final TextView versionName;

        /**
         * Reached through getUpdateButton, which subclasses in the same package use to bind the
         * update state.
         */
        private final HwProgressButton updateButton;

        ViewHolder(View row) {
            label = row.findViewById(R.id.accessory_item_label);
            versionName = row.findViewById(R.id.accessory_item_version);
            updateButton = row.findViewById(R.id.accessory_item_update_button);
        }

        HwProgressButton getUpdateButton() {
            return updateButton;
        }
    }
}
