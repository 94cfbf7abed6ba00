/*
 * Binds a listener to one list item and its position, and forwards long clicks to it. onLongClick
 * always returns true, so the long click counts as consumed whatever the listener returns, even
 * when no listener is set.
 */
package com.landaria.callbacks;

import android.view.View;

public class ListItemLongTapCallback<T> implements View.OnLongClickListener {

    public interface OnListItemLongTapListener<T> {
        boolean onListItemLongTapped(View view, T item, int position);
    }

    private OnListItemLongTapListener<T> mListener;
    private T mItem;
    private int mPosition;

    public ListItemLongTapCallback(OnListItemLongTapListener<T> listener, T item, int position) {
        this.mListener = listener;
        this.mItem = item;
        this.mPosition = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.mListener != null)
            this.mListener.onListItemLongTapped(view, this.mItem, this.mPosition);
        return true;
    }
}
