package com.landaria.ui.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull to refresh whose "can the child scroll up" answer comes from a callback, since the child
 * (a web view) knows its own scroll position.
 */
public class SwipeToRefreshView extends SwipeRefreshLayout {
    private CanChildScrollUpCallback mCanChildScrollUpCallback;

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    public SwipeToRefreshView(Context context) {
        super(context);
    }

    public SwipeToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        mCanChildScrollUpCallback = callback;
    }

    /**
     * True keeps the pull from starting a refresh, so refresh only begins when the web view is at
     * its top.
     */
    @Override
    public boolean canChildScrollUp() {
        if (mCanChildScrollUpCallback != null) {
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        // Without a callback the layout's own check of its child applies.
        return super.canChildScrollUp();
    }
}
