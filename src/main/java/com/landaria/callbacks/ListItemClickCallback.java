/*
 * Binds a listener to one list item and its position at construction, so a plain
 * View.OnClickListener can forward clicks with that context. The listener's boolean result is
 * ignored, and a null listener makes clicks do nothing.
 */
package com.landaria.callbacks;

import android.view.View;

public class ListItemClickCallback <T> implements View.OnClickListener {

    public interface OnListItemClickListener<T> {
        boolean onListItemClicked(View view, T item, int position);
    }

	private OnListItemClickListener<T> mListener;
	private T mItem;
    private int mPosition;

	public ListItemClickCallback(OnListItemClickListener<T> listener, T item, int position) {
		this.mListener = listener;
		this.mItem = item;
        this.mPosition = position;
	}

	@Override
	public void onClick(View view) {
		if (this.mListener != null)
			this.mListener.onListItemClicked(view, this.mItem, this.mPosition);
	}
}
