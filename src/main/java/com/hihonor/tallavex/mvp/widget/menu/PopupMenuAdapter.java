/*
 * Backs a popup menu list with PopupMenuItem entries and reuses row views through a holder that
 * caches the title text view. Each row shows the item's title. When the item asks for a tip, a
 * small dot also appears at the end of the text. List ids are the menu ids, not positions.
 */
package com.hihonor.tallavex.mvp.widget.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.hihonor.ouc.R;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * Popup menu adapter.
 *
 */
public class PopupMenuAdapter extends BaseAdapter {
    private final Context context;

    private final List<PopupMenuItem> items;


    /**
     * Popup menu adapter constructor.
     *
     * @param context the context.
     * @param items   the menu items.
     */
    public PopupMenuAdapter(Context context, List<PopupMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 获取菜单item id.
     *
     * @param index item index.
     * @return menu item id.
     */
    public int getMenuItemId(int index) {
        // The index must be within the list, or List.get throws.
        return items.get(index).id;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the menu id, so item click listeners that receive an id get the menu id
        // directly.
        return items.get(position).id;
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_menu_item, parent, false);
            holder = new MenuItemViewHolder();
            holder.textView = convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) convertView.getTag();
        }

        // getDimension gives pixels as a float; the cast truncates it, and the same size is used
        // for both the width and the height of the dot.
        int floatTipSize = (int) context.getResources().getDimension(R.dimen.tip_size);
        holder.textView.setText(items.get(position).title);
        if (items.get(position).hasTip) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.tip_point, null);
            if (drawable != null) {
                // A compound drawable needs bounds to be drawn; if the drawable could not be
                // loaded, null is set and no dot appears.
                drawable.setBounds(0, 0, floatTipSize, floatTipSize);
            }
            holder.textView.setCompoundDrawablesRelative(null, null, drawable, null);
        } else {
            // Clearing is required because a recycled row may still show the dot from the item it
            // displayed before.
            holder.textView.setCompoundDrawablesRelative(null, null, null, null);
        }

        return convertView;
    }

    private static class MenuItemViewHolder {
        HwTextView textView;
    }
}
