package com.landaria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landaria.ws.utils.UFile;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Miscellaneous methods.
 */
public class UMisc {

    // Class tag
    private static final String TAG = UString.makeTag(UMisc.class);

    /**
     * Calculates if the supplied color is light or not.
     *
     * @param color The color to evaluate.
     *
     * @return true if the specified color is light, false otherwise.
     */
    public static boolean isColorLight(int color) {
        // A fully transparent color returns early and always counts as not light.
        if (color == Color.TRANSPARENT)
            return false;

        // Define the sensitivity
        double darknessFactor = 0.5;

        // Calculate mean color
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        // Light means a weighted brightness above 0.5. Mid grey 128 gives 0.502, so 1 - 0.502 =
        // 0.498 < 0.5 counts as light. Grey 127 gives 0.498 and counts as dark.
        return 1 - brightness < darknessFactor;
    }
    // isColorLight()


    /**
     * Create and return an MD5 hash.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();

            // Masking with 0xFF maps each signed byte to 0..255, so negative bytes do not turn
            // into ffffffxx; each byte takes two digits.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        // The empty string is returned only when the MD5 algorithm is unavailable.
        return "";
    }
    // md5()

    /**
     * Hide soft keyboard from the screen.
     */
    public static void hideSoftKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity, or this cast throws ClassCastException.
        View currentFocusedView = ((Activity) context).getCurrentFocus();

        if (currentFocusedView != null)
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    // hideSoftKeyboard()

    /**
     * Hide soft keyboard from the screen.
     */
    public static void hideSoftKeyboard(Context context, EditText pSearchEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(pSearchEditText.getWindowToken(), 0);
    }
    // hideSoftKeyboard()


    public static void clearWebviewCache(Context context, int days) {
        UDebug.log(String.format("CLEAR CACHE :: Starting cache prune, deleting files older than %d days", days));
        // A null context deletes nothing and reports 0 files.
        int fileCount = context != null ? clearCacheFolder(new File(UFile.getStorage(context) + File.separator + "webviewCache"), days) : 0;
        UDebug.log(String.format("CLEAR CACHE :: Cache pruning completed, %d files deleted", fileCount));
    }

    public static void clearAllWebviewCache(Context context) {
        // A 0-day threshold deletes every file modified before now.
        clearWebviewCache(context, 0);
    }

    private static int clearCacheFolder(final File currentDirectory, int days) {
        int deletedFiles = 0;
        if (currentDirectory != null && currentDirectory.isDirectory()) {
            try {
                // Any exception inside this loop, including a null listing, ends the walk of this
                // folder. The count gathered so far is still returned.
                for (File file : currentDirectory.listFiles()) {
                    // Subfolders are pruned first so that an emptied old folder can then be
                    // deleted itself. A folder that is still non-empty fails to delete and is not
                    // counted.
                    if (file.isDirectory()) {
                        deletedFiles += clearCacheFolder(file, days);
                    }
                    // DAY_IN_MILLIS is a long, so the product does not overflow int. For example,
                    // 400 days is 34,560,000,000 ms.
                    if (file.lastModified() < new Date().getTime() - days * DateUtils.DAY_IN_MILLIS) {
                        if (file.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UDebug.log(String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }
}
