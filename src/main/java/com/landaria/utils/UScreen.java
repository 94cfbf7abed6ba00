package com.landaria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen/display related methods.
 */
public class UScreen {

    /**
     * @return the screen dimensions (screen width, screen height).
     */
    public static int[] getScreenDimensions(Context context) {
        // These pixel sizes follow the current orientation, so width and height swap on rotation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
    // getScreenDimensions()

    /**
     * @return the screen width
     */
    public static int getScreenWidth(Context context) {
        return getScreenDimensions(context)[0];
    }
    // getScreenWidth()

    /**
     * @return the screen height
     */
    public static int getScreenHeight(Context context) {
        return getScreenDimensions(context)[1];
    }
    // getScreenHeight()

    /**
     * @return the screen width in portrait mode.
     */
    public static int getScreenWidthInPortrait(Context context) {
        int[] screenDimensions = getScreenDimensions(context);
        // The smaller side is taken as the portrait width. For example, 1920x1080 gives 1080 in
        // either orientation.
        return screenDimensions[0] < screenDimensions[1] ? screenDimensions[0] : screenDimensions[1];
    }
    // getScreenWidthInPortrait()

    /**
     * @return the screen aspect ratio.
     */
    public static float getScreenAspectRatio(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The float division gives, for example, 1080/1920 = 0.5625 in portrait. A zero height
        // yields Infinity or NaN instead of throwing.
        return (float) dm.widthPixels / (float) dm.heightPixels;
    }
    // getScreenAspectRatio()

    /**
     * @return true if the screen is on portrait mode, false otherwise.
     */
    public static boolean isInPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    // isInPortraitMode()

    /**
     * Converts Density-Independent Pixel units into display pixels.
     *
     * @param dp      The DP to convert into pixels
     * @param context The context to get the display metrics from
     *
     * @return The equivalent pixels value
     */
    public static float convertDpToPixel(float dp, Context context) {
        // 160 dpi is the baseline density. At 480 dpi, 10 dp becomes 30 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
    // convertDpToPixel()

    /**
     * Converts display pixels to Density-Independent Pixel units.
     *
     * @param pixels  The pixels to convert into DP
     * @param context The context to get the display metrics from
     *
     * @return The equivalent DP value
     */
    public static float convertPixelsToDp(float pixels, Context context) {
        // This is the inverse of convertDpToPixel. At 480 dpi, 30 px becomes 10 dp.
        return pixels / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
    // convertPixelsToDp()

    /**
     * Converts Scale-independent Pixels units into display pixels.
     *
     * @param sp      The SP to convert into pixels
     * @param context The context to get the display metrics from
     *
     * @return The equivalent pixels value
     */
    public static float convertSpToPixel(float sp, Context context) {
        // scaledDensity includes the user's font scale, so the result changes with the system text
        // size setting.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
    // convertSpToPixel()

    /**
     * Converts display pixels to Scale-independent Pixels units.
     *
     * @param pixels  The pixels to convert into SP
     * @param context The context to get the display metrics from
     *
     * @return The equivalent SP value
     */
    public static float convertPixelsToSp(float pixels, Context context) {
        // This is the inverse of convertSpToPixel and also depends on the user's font scale.
        return pixels / context.getResources().getDisplayMetrics().scaledDensity;
    }
    // convertPixelsToSp()

    /**
     * Returns the position of the given view in relation to the top-most view (root view) or 0 if the view is null.
     *
     * @param view          the view.
     * @param positionParam the position type of the view in relation to the top-most view (0 = left, 2 = top, 3 = right, 4 = bottom)
     *
     * @return the position of the view in relation to the root view or 0 if the view is null.
     */
    public static int getPositionRelativeToRootView(View view, int positionParam) {
        // Prevent NPEs
        if (view == null)
            return 0;

        // Get the position of the view relative to its parent
        int position = 0;
        // Any other value, including 1, contributes 0 at every level, so the result is 0.
        switch (positionParam) {
            case 0:
                position = view.getLeft();
                break;
            case 2:
                position = view.getTop();
                break;
            case 3:
                position = view.getRight();
                break;
            case 4:
                position = view.getBottom();
                break;
        }

        // If this is the top-most view
        if (view.getParent() == view.getRootView())
            return position;
            // Otherwise add the position of the parent to the existing position
        else
            return position + getPositionRelativeToRootView((View) view.getParent(), positionParam);
    }
    // getPositionRelativeToRootView()


    /**
     * Remove Title Bar for Activities
     */
    public static void removeTitleBar(Activity activity) {
        // Prevent NPEs
        if (activity == null)
            return;

        // Remove the title bar
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    // removeTitleBar()

    /**
     * Remove the notification bar for Activities (full screen).
     */
    public static void removeNotificationBar(Activity activity) {
        // Prevent NPEs
        if (activity == null)
            return;

        // The mask and the value are the same flag, so only the fullscreen bit is changed.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    // removeNotificationBar()

    /**
     * Re-Enable the notification bar for Activities
     */
    public static void reEnableNotificationBar(Activity activity) {
        // Prevent NPEs
        if (activity == null)
            return;

        // Only the fullscreen bit is cleared, and other window flags stay as they are.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    // reEnableNotificationBar()

    /**
     * Keeps screen always on.
     */
    public static void keepScreenAlwaysOn(Activity activity) {
        // Prevent NPEs
        if (activity == null)
            return;

        // Keep the screen from powering off
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // keepScreenAlwaysOn()

    /**
     * @param res The resources to use for this check.
     *
     * @return If the screen is small.
     */
    public static boolean isScreenSmall(Resources res) {
        // screenLayout packs several bit fields, and the mask isolates the size field.
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
    // isScreenSmall()


    /**
     * @param res The resources to use for this check.
     *
     * @return If the screen is normal.
     */
    public static boolean isScreenNormal(Resources res) {
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    // isScreenNormal()


    /**
     * @param res The resources to use for this check.
     *
     * @return If the screen is large.
     */
    public static boolean isScreenLarge(Resources res) {
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    // isScreenLarge()


    /**
     * @param res The resources to use for this check.
     *
     * @return If the screen is extra large.
     */
    public static boolean isScreenXLarge(Resources res) {
        // 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE.
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
    }
    // isScreenXLarge()

    /**
     * @param res The resources to use for this check.
     *
     * @return If the screen is not small or normal, which means it's actually a tablet device (can also include TVs).
     */
    public static boolean isScreenLargeOrGreater(Resources res) {
        // An undefined size (0) is neither small nor normal, so it also returns true here.
        return isScreenSmall(res) == false && isScreenNormal(res) == false;
    }


    /**
     * Gets the devices navigation bar's height.
     *
     * @param activity The activity to use to calculate the height.
     */
    public static int getNavBarHeight(Context activity) {
        // Get the navigation bar's resource id
        int id = 0;

        // A navigation bar is assumed only when the device has neither a permanent menu key nor a
        // back key.
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = activity.getResources();
            int orientation = activity.getResources().getConfiguration().orientation;
            if (isTablet(activity)) {
                // Tablets keep the bar at the bottom in landscape, so the landscape height is
                // used. Phones use the bar's width because it sits at the side.
                id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                id = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }

            // Get the navigation bar's height
            if (id > 0) {
                // getDimensionPixelSize rounds the dimension to whole pixels.
                return activity.getResources().getDimensionPixelSize(id);
            }
        }

        // Return a default navbar height
        return 0;
    }
    // getNavBarHeight()

    /**
     * Check if the device is a tablet.
     *
     * @param context The activity to use to evaluate.
     *
     * @return true if is tablet, false otherwise
     */
    public static boolean isTablet(Context context) {
        // Large and xlarge both count as tablets. This relies on the size constants increasing
        // with screen size.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Gets the devices status bar's height.
     *
     * @param activity The activity to use to calculate the height.
     *
     * @return The height of the devices status bar for the specified activity.
     */
    public static int getStatusBarHeight(Context activity) {
        // getIdentifier returns 0 when the resource is not found, which leads to the 0 fallback
        // below.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (id > 0) {
            return activity.getResources().getDimensionPixelSize(id);
        }

        // Return a default status bar height
        return 0;
    }
    // getStatusBarHeight()
}
