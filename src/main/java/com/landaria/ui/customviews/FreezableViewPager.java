/*
 * ViewPager whose swiping can be switched off with setPagingEnabled. While disabled, it neither
 * handles nor intercepts touch events. An IllegalArgumentException from the base pager's touch or
 * hover handling is logged instead of crashing.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.landaria.utils.UString;

public class FreezableViewPager extends ViewPager {
    private static final String TAG =  UString.makeTag(FreezableViewPager.class);
    public FreezableViewPager(Context context) {
        super(context);
    }
    public FreezableViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Starts true, so a new pager swipes normally until setPagingEnabled(false).
     */
    private boolean isPagingEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When paging is off, && short-circuits and the base pager never sees the event, so no
            // drag starts. If the base throws, the flag itself is returned.
            return this.isPagingEnabled && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return this.isPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Returning false while frozen lets touches pass on to the children of the current
            // page.
            return this.isPagingEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return this.isPagingEnabled;
    }

    public void setPagingEnabled(boolean b) {
        this.isPagingEnabled = b;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        try {
            return super.onInterceptHoverEvent(event);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }
}
