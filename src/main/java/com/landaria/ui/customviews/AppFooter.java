/*
 * Sets up the footer bar that screens show beneath their content. After inflation, init finds the
 * back button and label, share button, browser back/forward arrows and top separator, then colors
 * them from AppConfig styling. Callers then turn on features through the chained has... methods,
 * each of which installs a click listener and makes its views visible. The browser state methods
 * dim or restore the navigation arrows. Every lookup happens in onFinishInflate, so the public
 * methods only work on a footer inflated from a layout that contains these ids.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;

/**
 * A view that manages the behavior of the footer of the app for each specific Activity
 */
public class AppFooter extends RelativeLayout {

    public AppFooter(Context context) {
        super(context);
    }

    public AppFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    private static final String TAG = UString.makeTag(AppFooter.class);

    // Members
    private TextView back_btn;
    /**
     * The back listener is set on this container, not on back_btn itself.
     */
    private View back_container;
    private TextView back_label;
    private TextView browser_nav_fw;
    private TextView browser_nav_back;
    private TextView share_btn;
    private View top_separator;
    private View browser_nav_container;



    /**
     * Called after this view fins inflating.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs here rather than in a constructor because the child views exist only once
        // inflation has finished; before that every field is null.
        init();
    }

    // +-----------------------------------------------------
    // +
    // +             Public methods
    // +
    // +-----------------------------------------------------
    public AppFooter hasBackBtn(View.OnClickListener listener, @Nullable String label) {
        // All three views must be found, or the call changes nothing and still returns this for
        // chaining. A null listener keeps whatever listener the container already had.
        if (back_btn != null && back_label != null && back_container != null) {
            if (listener != null) {
                back_container.setOnClickListener(listener);
            }
            back_btn.setVisibility(View.VISIBLE);
            // The label is shown only for a non-empty string; otherwise its text and visibility
            // stay as they were, so an earlier label stays visible.
            if (UString.stringExists(label)) {
                back_label.setText(label);
                back_label.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public AppFooter hasBackBtn(View.OnClickListener listener) {
        // Passing an empty label means back_label is neither changed nor shown.
        hasBackBtn(listener, "");
        return this;
    }

    public AppFooter hasShareBtn(View.OnClickListener listener) {
        // A missing share button makes this a no-op that still returns this for chaining.
        if (share_btn != null) {
            share_btn.setOnClickListener(listener);
            share_btn.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Sets the visibility for the navigation buttons
     *  @param navigationButtonsVisible
     */
    public void setVisibilityBrowserNavigationButtons(boolean navigationButtonsVisible) {
        // Touches only the two arrows, not browser_nav_container, and dereferences them without a
        // null check, so init must have found both.
        if (navigationButtonsVisible) {
            browser_nav_back.setVisibility(VISIBLE);
            browser_nav_fw.setVisibility(VISIBLE);
        } else {
            browser_nav_back.setVisibility(GONE);
            browser_nav_fw.setVisibility(GONE);
        }
    }

    /**
     * Checks the navigation container rather than its arrows, so the footer still counts as
     * visible after setVisibilityBrowserNavigationButtons(false) while the container is shown.
     */
    public boolean isVisible(){
        // The footer counts as visible when any of its icons is visible
        return (browser_nav_container.getVisibility() == VISIBLE || share_btn.getVisibility() == VISIBLE || back_btn.getVisibility() == VISIBLE || back_label.getVisibility() == VISIBLE);
    }

    /**
     * Sets the visibility for the top separator of the footer
     * @param actionBarSeparatorVisible
     */
    public void setVisibilityTopSeparator(boolean actionBarSeparatorVisible) {
        // GONE rather than INVISIBLE, so a hidden separator takes no space.
        if (actionBarSeparatorVisible) {
            top_separator.setVisibility(VISIBLE);
        } else {
            top_separator.setVisibility(GONE);
        }
    }

    /**
     * Each arrow gets its listener only when found; the container and both arrows are then made
     * visible together through UViews.setVisibility.
     */
    public AppFooter hasBrowserNav(View.OnClickListener back_listener, View.OnClickListener fw_listener) {
        if (browser_nav_back != null) {
            browser_nav_back.setOnClickListener(back_listener);
        }
        if (browser_nav_fw != null) {
            browser_nav_fw.setOnClickListener(fw_listener);
        }
        UViews.setVisibility(true, browser_nav_container, browser_nav_back, browser_nav_fw);

        return this;
    }

    public void setBrowserBackState(boolean enabled) {
        // Enabled state is independent of visibility: a disabled arrow stays on screen at 30%
        // opacity.
        setBrowserNavIconState(browser_nav_back, enabled);
    }

    public void setBrowserFwState(boolean enabled) {
        setBrowserNavIconState(browser_nav_fw, enabled);
    }

    public void showLoginCancelButton() {
        // Clears the caption and draws the close icon at the left of back_btn; nothing in this
        // class restores the original look.
        back_btn.setText("");
        back_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_grey_24dp, 0, 0, 0);

    }

    // +-----------------------------------------------------
    // +
    // +             Private methods
    // +
    // +-----------------------------------------------------

    /**
     * Callback when the view is created
     */
    private void init() {
        top_separator = findViewById(R.id.app_footer_separator);
        back_btn = (TextView)findViewById(R.id.app_footer_back_btn);
        back_label = (TextView)findViewById(R.id.app_footer_back_label);
        back_container = findViewById(R.id.app_footer_back_container);
        share_btn = (TextView)findViewById(R.id.app_footer_share_btn);
        browser_nav_container = findViewById(R.id.app_footer_browser_nav);
        browser_nav_back = (TextView)findViewById(R.id.app_footer_browser_nav_back);
        browser_nav_fw = (TextView)findViewById(R.id.app_footer_browser_nav_fw);

        // Colors for the footer
        ConfStyling styling = AppConfig.instance().styling;
        ColorStateList colorStateList = null;
        // Both configured colors must be present. If either is missing or fails to parse,
        // colorStateList stays null and the grey/magenta defaults below are used.
        if (UString.stringsExist(styling.tabBarBtnDefaultColor, styling.tabBarBtnSelectedColor)) {
            try {
                colorStateList = getColorStateList(Color.parseColor(styling.tabBarBtnDefaultColor), Color.parseColor(styling.tabBarBtnSelectedColor));
            }
            catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // Color.parseColor can fail on a malformed string, and both caught exception types
                // only log, so a bad config never stops inflation.
                Log.e(TAG, "Unable to set the parse the selector colors for the footer tab items :: " + e.getMessage());
                UDebug.printExceptionStackTrace(e);
            }
        }
        if (colorStateList == null) {
            colorStateList = getDefaultTabColorStateList();
        }
        // One shared list colors all five text views, so they change color together when pressed.
        back_btn.setTextColor(colorStateList);
        back_label.setTextColor(colorStateList);
        share_btn.setTextColor(colorStateList);
        browser_nav_back.setTextColor(colorStateList);
        browser_nav_fw.setTextColor(colorStateList);

        // Background color and top separator color
        try {
            // A missing or unparseable background color aborts this block, leaving the layout's
            // own background and separator color.
            int bkgndColor = Color.parseColor(styling.tabBarBckgndColor);
            // Light backgrounds get the dark border and dark backgrounds the light one: a light
            // background makes isColorLight true and selects tab_bar_top_border_dark.
            setBackgroundColor(bkgndColor);
            // Separator color contrasts with the background color
            top_separator.setBackgroundColor(UViews.getColor(getContext(),
                    (UMisc.isColorLight(bkgndColor) ? R.color.tab_bar_top_border_dark : R.color.tab_bar_top_border_light)));
        }
        catch(IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
        }
    }



    private ColorStateList getColorStateList(int defaultColor, int selectedColor) {
        // ColorStateList uses the first entry whose state spec matches. An unpressed view matches
        // the first row and gets defaultColor; a pressed view skips it and gets selectedColor from
        // the second row.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_pressed},  // unpressed
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] { -android.R.attr.state_focused},  // unfocused
                new int[] { android.R.attr.state_focused}  // focused
        };

        // Each color sits at the same index as its state row above, so the two arrays must stay
        // the same length and order.
        int[] colors = new int[] {
                defaultColor,
                selectedColor,
                defaultColor,
                selectedColor
        };

        return new ColorStateList(states, colors);
    }

    private ColorStateList getDefaultTabColorStateList() {
        // Fallback used whenever the configured tab colors are absent or invalid.
        return getColorStateList(
                UViews.getColor(getContext(), R.color.app_grey),
                UViews.getColor(getContext(), R.color.app_magenta));
    }

    private void setBrowserNavIconState(View view, boolean enabled) {
        // A null view is ignored. Disabling turns off both enabled and clickable so taps are not
        // delivered, and alpha 0.30 dims the arrow; enabling restores full opacity.
        if (view != null) {
            if (enabled) {
                view.setEnabled(true);
                view.setClickable(true);
                view.setAlpha(1f);
            } else {
                view.setEnabled(false);
                view.setClickable(false);
                view.setAlpha(0.30f);
            }
        }
    }
}
