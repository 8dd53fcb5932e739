package com.hihonor.nps.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.hihonor.nps.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Items is never null after construction or setItems, but the lists passed in are stored as given,
 * not copied. Later changes by the caller show through this adapter.
 */
public class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList(0);
    protected View.OnClickListener clickListener;

    /**
     * find view, cached in the convertView's tag
     * @param convertView convertView
     * @param viewId viewId
     *
     * @param <T> T
     * @return child view
     */
    protected static <T extends View> T findView(View convertView, int viewId) {
        // Child views are cached per row in a SparseArray kept as the row's tag. Row views must
        // not carry any other tag, or this cast fails.
        SparseArray viewHolder = (SparseArray) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new SparseArray();
            convertView.setTag(viewHolder);
        }

        View childView = (View) viewHolder.get(viewId);

        // A missing id caches null and is looked up again on every call.
        if (childView == null) {
            childView = convertView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }

        return (T) childView;
    }

    /**
     * add item
     * @param position position
     * @param item item
     */
    public void insert(int position, T item) {
        // Null items are silently dropped. The position must be between 0 and size, or add throws.
        if (item == null) {
            return;
        }
        items.add(position, item);
    }

    /**
     * add item
     * @param item item
     */
    public void add(T item) {
        insert(items.size(), item);
    }

    /**
     * truncate items and append
     * @param startIndex startIndex
     * @param newItems newItems
     */
    public void truncateAndAppend(int startIndex, List<T> newItems) {
        // Does nothing when newItems is empty, so the list is not truncated in that case.
        if (CollectionUtils.isListEmpty(newItems)) {
            return;
        }
        // items becomes a subList view of the previous list. Structural changes made directly to
        // that backing list afterwards invalidate this view.
        items = items.subList(0, startIndex);
        items.addAll(newItems);
    }

    /**
     * add all items
     *
     * @param newItems newItems
     */
    public void appendAll(List<T> newItems) {
        truncateAndAppend(items.size(), newItems);
    }

    /**
     * clear items
     */
    public void clear() {
        // Replaces the list rather than clearing it, so a list handed in through setItems is left
        // untouched.
        if (items != null) {
            items = new ArrayList();
        }
    }

    public View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * get getCount
     * @return int
     */
    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * get item
     * @param position position
     * @return Object
     */
    @Override
    @Nullable
    public Object getItem(int position) {
        return this.items != null && position >= 0 && position < this.items.size() ?
                this.items.get(position) : null;
    }

    /**
     * get item id
     * @param position position
     * @return item id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * get view
     * @param position position
     * @param convertView convertView
     * @param parent ViewGroup
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * set click listener
     * @param clickListener clickListener
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<T> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> items) {
        if (items != null) {
            this.items = items;
        }
    }
}
