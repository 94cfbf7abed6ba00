/*
 * Downloads a remote image with Picasso and writes it to a file under the app's icon directory,
 * then reports the outcome through IRemoteImageCacheListener. getIconFilePath works out where an
 * icon should live. downloadAndCachedIcon starts the load, and its Target moves the file write
 * onto a background AsyncTask and reports back on the main thread. Rejected arguments are answered
 * directly; download and write outcomes go through returnToParent.
 */
package com.landaria.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UFile;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HRemoteImageCache {
    private static final String TAG = UString.makeTag(HRemoteImageCache.class);
    private static final String ICON_EXTENSION = ".icon";
    private static final String ICON_DIR_NAME = "icons";

    /**
     * Called when the icon is cached or the attempt fails; target is null when the request was
     * rejected before loading, and file and url echo the inputs so one listener can tell several
     * requests apart.
     */
    public interface IRemoteImageCacheListener {
        void onFinished(Target target, File file, String url, boolean success);
    }

    @Nullable
    public static File getIconFilePath(Context context, String iconFileName) {
        // Returns null for a missing context or a name that fails UString.stringExists, so callers
        // must null-check the result.
        if (context == null || !UString.stringExists(iconFileName))
            return null;

        // Get (And create if needed) the directory used to store icons
        File iconDir = new File(UFile.getStorage(context) + File.separator + ICON_DIR_NAME);
        // The mkdirs result is ignored, since it is false whenever the directory already exists.
        // For the name "logo" the result is <storage>/icons/logo.icon, and only the directory is
        // created here, not the file.
        iconDir.mkdirs();

        // Calculate the icon file
        return new File(iconDir, iconFileName + ICON_EXTENSION);
    }

    public static Target downloadAndCachedIcon(final Context context, final String iconUrl,
                                               final File file, final IRemoteImageCacheListener listener) {
        // A null URL or file is reported as a failure synchronously, with a null target, and no
        // load is started.
        if (iconUrl == null || file == null) {
            if (listener != null) {
                listener.onFinished(null, file, iconUrl, false);
            }
            return null;
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d(TAG, "Downloaded icon successfuly " + iconUrl);

                // Kept in a final local because inside the AsyncTask below, this refers to the
                // task, while the listener must receive the Picasso Target.
                final Target target = this;

                // Picasso delivers the bitmap on the main thread, so the disk write is moved to a
                // background thread and the result comes back to the main thread in onPostExecute.
                final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Any IOException or other exception while writing is caught and becomes a
                        // false result instead of propagating.
                        try {
                            if (!file.exists())
                                file.createNewFile();

                            FileOutputStream outputStream = new FileOutputStream(file);

                            boolean success = UFile.writeToFile(outputStream, bitmap);

                            if (success)
                                Log.d(TAG, "Cached icon successfully " + iconUrl);

                            return success;
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to cache the the icon in the local storage (1) :: " + iconUrl + " :: " + e.getMessage());
                            UDebug.printExceptionStackTrace(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UDebug.printExceptionStackTrace(e);
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success != null)
                            HRemoteImageCache.returnToParent(target, success, iconUrl, file, listener);
                    }
                };
                // The thread-pool executor lets several icon writes run in parallel instead of
                // queueing behind other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.d(TAG, "Downloaded icon failed " + iconUrl);
                // A failed download reports false at once and writes no file.
                returnToParent(this, false, iconUrl, file, listener);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        // The returned Target should be held by the caller while loading, since Picasso keeps only
        // a weak reference to targets.
        Picasso.with(context).load(iconUrl).into(target);

        return target;
    }

    /**
     * Null-safe hand-off to the listener; the argument order here differs from onFinished, which
     * takes target, file, url, success.
     */
    private static void returnToParent (Target target, boolean success, String url, File file, IRemoteImageCacheListener listener) {
        if (listener != null)
            listener.onFinished(target, file, url, success);
    }
}
