/*
 * A base ListView adapter for pick-one lists. Subclasses supply the row layout, the holder factory
 * and the binding. This class keeps the rows in its own list, tracks the chosen position and
 * reuses row views through their tag. bindView runs for every visible row on each refresh, so a
 * subclass marks the chosen row there by comparing position with selectedPosition.
 */
package com.pelbelor.fep.aphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A single-choice list: each row is inflated from getLayoutId, wrapped in the holder createHolder
 * makes, and bound by bindView. selectedPosition is the chosen row, or -1 for none.
 *
 * @param <T> the data of a row
 * @param <V> the kind of view a row is chosen with
 * @param <H> the row holder
 */
public abstract class BaseChooseAdapter<T, V extends View, H extends BaseHolder> extends BaseAdapter {
    protected final Context context;
    /**
     * -1 matches no row, so nothing shows as chosen until selectItem is called.
     */
    protected int selectedPosition = -1;
    /**
     * Owned here and handed out by getDataList; callers edit this same list instead of replacing
     * it.
     */
    private final List<T> dataList = new ArrayList<>();

    public BaseChooseAdapter(Context context) {
        this.context = context;
    }

    public abstract void bindView(H holder, T data, int position, View parent);

    public abstract int getLayoutId();

    public abstract H createHolder(View v);

    /** The rows shown; change it and call notifyDataSetChanged. */
    public List<T> getDataList() {
        return dataList;
    }

    /** Chooses this row (the list is refreshed only when the choice changes). */
    public void selectItem(int position) {
        // Skipping an unchanged choice avoids redrawing the whole list when the same row is tapped
        // again.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its item when the list is edited.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // A new row gets its holder once and keeps it in the tag; a recycled row takes the holder
        // back from the tag, so createHolder runs only once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindView(holder, getItem(position), position, parent);
        return convertView;
    }
}
