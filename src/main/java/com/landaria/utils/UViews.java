package com.landaria.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

/**
 * View specific methods.
 */
public class UViews {

    // Class tag
    private static final String TAG = UString.makeTag(UViews.class);

    /**
     * Helper method to pass the OnClickListener to multiple Views.
     */
    public final static void setOnClickListenerToViews(View.OnClickListener l, View... views) {
        // Prevent NPEs
        if (views == null || l == null)
            return;

        // Null entries are skipped rather than aborting the loop.
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(l);
        }
    }
    // setOnClickListenerToViews()


    /**
     * Helper method to pass the OnClickListener to multiple Views.
     */
    public final static void setOnClickListenerToViews(View.OnClickListener l, View parent, int... viewIds) {
        // Prevent NPEs
        if (l == null || parent == null || viewIds == null)
            return;

        for (int viewId : viewIds) {
            // Ids not found under the parent are skipped silently.
            View view = parent.findViewById(viewId);
            if (view != null)
                view.setOnClickListener(l);
        }
    }
    // setOnClickListenerToViews()

    /**
     * Sets a text to a specific view.
     *
     * @return true if the setting was successful or false otherwise.
     */
    public static boolean setTextToView(TextView textView, String replaceText, String defaultText) {
        // Prevent NPEs
        if (textView == null)
            return false;

        // Set the text, or the default text if none was supplied
        if (replaceText != null) {
            textView.setText(replaceText);
        } else {
            // A null replaceText falls back to defaultText.
            textView.setText(defaultText);
        }

        return true;
    }
    // setTextToView()

    /**
     * Sets a text to a specific view.
     */
    public static boolean setTextToView(TextView pTextView, String pText) {
        // A null text clears the view to "".
        return setTextToView(pTextView, pText, "");
    }
    // setTextToView()


    /**
     * Check if the list of views are not null.
     */
    public static boolean allViewsExist(View... views) {
        // Prevent NPEs
        if (views == null)
            return false;

        // Check if all the references exist
        for (View view : views) {
            if (view == null)
                return false;
        }

        // An empty argument list counts as all views existing.
        return true;
    }
    // allViewsExist()

    /**
     * Enable onDraw() calls for a view.
     */
    public final static void enableOnDrawCalls(View view) {
        // Prevent NPEs
        if (view == null)
            return;

        // ViewGroups skip onDraw by default, so this flag is needed for custom drawing.
        view.setWillNotDraw(false);
        // A software layer renders the view without hardware acceleration. Drawing operations that
        // acceleration does not support then still work.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    // enableOnDrawCalls()


    /**
     * Hide a list of views (using View.GONE).
     */
    public final static void makeGone(View... views) {
        // Prevent NPEs
        if (views == null)
            return;

        for (View view : views) {
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }
    // makeGone()


    /**
     * Hide a list of views (using View.INVISIBLE).
     */
    public final static void makeInvisible(View... views) {
        // Prevent NPEs
        if (views == null)
            return;

        for (View view : views) {
            if (view != null)
                view.setVisibility(View.INVISIBLE);
        }
    }
    // makeInvisible()


    /**
     * Show a list of views.
     */
    public final static void makeVisible(View... views) {
        // Prevent NPEs
        if (views == null)
            return;

        for (View view : views) {
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
    }
    // makeVisible()

    /**
     * Set the views visibility to visible/invisible.
     */
    public final static void setVisibility(boolean visible, View... views) {
        // Prevent NPEs
        if (views == null)
            return;

        for (View view : views) {
            if (view != null)
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    // setVisibility()

    /**
     * Set the view visibility to visible/invisible.
     */
    public final static void setVisibility(boolean visible, View view) {
        // Prevent NPEs
        if (view == null)
            return;

        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    // setVisibility()

    /**
     * Set gone state to views.
     */
    public final static void setGoneState(boolean isGone, View... views) {
        // Prevent NPEs
        if (views == null)
            return;

        for (View view : views) {
            // isGone = false makes the view VISIBLE, not INVISIBLE.
            if (view != null)
                view.setVisibility(isGone ? View.GONE : View.VISIBLE);
        }
    }
    // setGoneState()

    /**
     * Set a new height for a view, and if it's possible, also update its layout params.
     */
    public static boolean setViewHeightInLayoutParams(View view, int newHeight) {
        // Prevent NPEs
        if (view == null || newHeight < 0)
            return false;

        try {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Without layout params nothing is applied, but the method still returns true.
            if (params != null) {
                params.height = newHeight;
                view.setLayoutParams(params);
            }
        } catch (ClassCastException e) {
            // Ignore if the layout parameters can not be cast to the params passed
            Log.e(TAG, e.getMessage());
            // false is returned only on a ClassCastException, never when the view simply has no
            // params.
            return false;
        }

        return true;
    }
    // setViewHeightInLayoutParams()

    /**
     * Set a new width for a view, and if its possible, also update its layout params.
     */
    public static boolean setViewWidthInLayoutParams(View view, int newWidth) {
        // Prevent NPEs
        if (view == null || newWidth < 0)
            return false;

        try {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = newWidth;
                view.setLayoutParams(params);
            }
        } catch (ClassCastException e) {
            // Ignore if the layout parameters can not be cast to the params passed
            Log.e(TAG, e.getMessage());
            return false;
        }

        return true;
    }
    // setViewWidthInLayoutParams()

    /**
     * Add a view to a parent view.
     */
    public static boolean addView(View pView, ViewGroup pParentView) {
        // Check for errors
        if (pView == null || pParentView == null)
            return false;

        // Add the view to its parent
        pParentView.addView(pView);

        return true;
    }
    // addView()


    /**
     * Set normal color state to a drawable shape selector.
     */
    @SuppressWarnings("deprecation")
    public static void setColorToSelectorNormalState(View pView, int pDrawable, int pColor) {
        // Check for errors
        if (pView == null)
            return;

        // Prepare a selector
        // Mutated, so the colour is not shared with other views using the same resource.
        GradientDrawable shape = (GradientDrawable) pView.getResources().getDrawable(pDrawable).mutate();
        // shape is cast to GradientDrawable, so the resource must be a shape drawable or the cast
        // throws.
        shape.setColor(pColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // An empty state set matches every state, so this color shows whatever the view's state.
        stateListDrawable.addState(new int[]{}, shape);
        setBackgroundDrawable(pView, stateListDrawable);
    }
    // setColorToSelectorNormalState()


    /**
     * Backwards compatible background drawable setter.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View aView, Drawable aDrawable) {
        // Check for errors
        if (aView == null)
            return;

        // Set the background depending on the Android version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            aView.setBackgroundDrawable(aDrawable);
        else
            aView.setBackground(aDrawable);
    }
    // setBackgroundDrawable()

    /**
     * Notifies the listener once, on the next pre-draw of the view (or right away if the view has no view tree observer).
     */
    public static void waitForOnPreDraw(final View view, final IOnPreDrawListener listener) {
        // Prevent NPEs
        if (view == null)
            return;

        // Get the view tree observer to be notified on pre-draw call
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Without an observer the listener is called right away and nothing is registered.
        if (observer == null) {
            if (listener != null)
                listener.onPreDraw(view);
            return;
        }

        // Register the listener
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Prevent NPEs
                if (view == null) {
                    if (listener != null)
                        listener.onPreDraw(null);
                    return true;
                }

                // Remove the pre-draw observer from the final observer since there is no need to listen for calls any more
                ViewTreeObserver finalObserver = view.getViewTreeObserver();
                // The observer is fetched again because the one from registration may no longer be
                // alive. Removing a listener from a dead observer throws IllegalStateException.
                if (finalObserver != null && finalObserver.isAlive())
                    finalObserver.removeOnPreDrawListener(this);

                if (listener != null)
                    listener.onPreDraw(view);

                // Returning true lets the current frame proceed to draw.
                return true;
            }
        });
    }
    // waitForOnPreDraw()

    /**
     * Notifies the listener once, on the next global layout of the view (or right away if the view has no view tree observer).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void waitForOnGlobalLayout(final View pView, final IOnGlobalLayoutListener pListener) {
        // Prevent NPEs
        if (pView == null)
            return;

        // Get the view tree observer to be notified on global layout call
        ViewTreeObserver observer = pView.getViewTreeObserver();
        if (observer == null) {
            if (pListener != null)
                pListener.onGlobalLayout(pView);
            return;
        }

        // Register the listener
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Prevent NPEs
                if (pView == null) {
                    if (pListener != null)
                        pListener.onGlobalLayout(null);
                    return;
                }

                // Remove the observer from the final observer since there is no interest to listen for further calls
                ViewTreeObserver finalObserver = pView.getViewTreeObserver();
                // The observer is fetched again, as in waitForOnPreDraw, because removing from a
                // dead observer throws. The annotation reflects that removeOnGlobalLayoutListener
                // needs API 16.
                if (finalObserver != null && finalObserver.isAlive())
                    finalObserver.removeOnGlobalLayoutListener(this);

                // Notify the listener and call OnGlobalLayoutListener#onGlobalLayout()
                if (pListener != null)
                    pListener.onGlobalLayout(pView);
            }
        });
    }
    // waitForOnGlobalLayout()

    /**
     * Used to set the dimensions (paddings and margins) to a view.
     */
    public static void setDimensions(View view, Dimensions dimensions) {
        // Prevent NPEs
        if (view == null || dimensions == null)
            return;

        // Set the paddings
        view.setPadding(dimensions.getLeftPadding(view.getPaddingLeft()), dimensions.getTopPadding(view.getPaddingTop()), dimensions.getRightPadding(view.getPaddingRight()), dimensions
                .getBottomPadding(view.getPaddingBottom()));

        // List item layout params have no margins
        if (view.getLayoutParams() instanceof AbsListView.LayoutParams == true) {
            // AbsListView.LayoutParams has no margins, so only the size is applied.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();

            // Set the dimensions info
            if (dimensions.isHeightAvailable())
                layoutParams.height = dimensions.getHeight();
            if (dimensions.isWidthAvailable())
                layoutParams.width = dimensions.getWidth();

        } else {
            // Any params that are neither AbsListView nor MarginLayoutParams throw
            // ClassCastException here, and null params throw NullPointerException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            // Set the margins
            layoutParams.setMargins(dimensions.getLeftMargin(layoutParams.leftMargin), dimensions.getTopMargin(layoutParams.topMargin), dimensions.getRightMargin(layoutParams.rightMargin),
                    dimensions.getBottomMargin(layoutParams.bottomMargin));

            // Set the dimensions info
            if (dimensions.isHeightAvailable())
                layoutParams.height = dimensions.getHeight();
            if (dimensions.isWidthAvailable())
                layoutParams.width = dimensions.getWidth();
        }

        // Request layout to force the view to redraw
        view.requestLayout();
    }
    // setDimensions()

    public static void moveCursorToEnd(EditText editText) {
        if (editText != null) {
            // Setting the selection at the text length places the cursor after the last character.
            // An empty text puts it at 0.
            editText.setSelection(editText.getText().length());
        }
    }
    // moveCursorToEnd


    /**
     * OnPreDraw listener used to notify caller of a View's readiness for use.
     */
    public interface IOnPreDrawListener {
        /**
         * Will get called when the view is ready to be used.
         *
         * @param view The view that called this method.
         */
        public void onPreDraw(View view);
    }

    /**
     * OnGlobalLayout listener used to notify caller of a View's readiness for use.
     */
    public interface IOnGlobalLayoutListener {
        /**
         * Will get called when the view is ready to be used.
         *
         * @param view The view that called this method.
         */
        public void onGlobalLayout(View view);
    }

    /**
     * Get Drawable.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(final Context context, final int drawableId) {
        // Before API 21, Context.getDrawable does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(drawableId);
        }

        return context.getDrawable(drawableId);
    }
    // getDrawable()

    /**
     * Get Color.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(final Context context, final int colorId) {
        // Before API 23, Context.getColor does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getResources().getColor(colorId);
        }

        return context.getColor(colorId);
    }
    // getColor()

    /**
     * Check if the view stub has been inflated already (since we don't have a method for that on the official Android methods). - using getParent()
     *
     * @param viewStub The ViewStub to check.
     *
     * @return true if the view stub has been inflated, or false otherwise.
     */
    public static boolean isViewStubInflated(ViewStub viewStub) {
        // Inflating a stub removes it from its parent. A stub that was never attached therefore
        // also reports true.
        return viewStub != null && viewStub.getParent() == null;
    }
    // isViewStubInflated()

    /**
     * Sets a ParseColor to the view parent object.
     *
     * @param aView      the View which the color should be asigned to.
     * @param aColorCode the color code to parse (eg.'#AAFAF0')
     *
     * @return true if the parsing was succuessful or false otherwise.
     */
    public static boolean parseAndSetBackgroundColor(View aView, String aColorCode) {
        if (aView == null || aColorCode == null)
            return false;

        try {
            aView.setBackgroundColor(Color.parseColor(aColorCode));
            return true;
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.e(TAG, "Unable to set the parsed background color :: " + e.getMessage());
            UDebug.printExceptionStackTrace(e);
            return false;
        }
    }
    // parseAndSetBackgroundColor()

    /**
     * Simulates a click on the given view.
     */
    public static void simulateClick(View view) {
        if (view == null) return;

        // callOnClick runs only the listener, without the click sound or accessibility event that
        // performClick sends.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            view.performClick();
        } else {
            view.callOnClick();
        }
    }// simulateClick()
}
