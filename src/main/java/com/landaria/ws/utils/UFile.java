package com.landaria.ws.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.landaria.utils.UDebug;
import com.landaria.utils.UString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.nio.channels.FileChannel;

/**
 * File and fileIO related utilities
 *      - disk cache dir
 *      - available cache size
 *      - writeToFile
 *      - getExtensionFromPath from file path (inc. url)
 *      - fileExists
 *      - deleteFile
 *      - getUniqueImageFilename
 *      - readFromFile / readFileFromAssets
 */

public class UFile {
    // CLASS TAG
    private static final String TAG = UString.makeTag(UFile.class);

    public static final String DISK_SPACE_STATUS = "DISK_SPACE_STATUS";
    public static final int NO_DISK_SPACE_AVAILABLE = 1;

    public static File WORKING_DIR = null;

    public static File getStorage(Context context) {
        // Resolved again if the directory was deleted since, so callers always get an existing
        // directory or null.
        if (WORKING_DIR == null || !WORKING_DIR.exists())
            initDiskCacheDir(context);
        return WORKING_DIR;
    }

    /**
     * Initialises the disk cache directory to the applications EXTERNAL FILES DIRECTORY, falling back to other storage
     * @param context to use ContextCompat.getExternalFilesDirs()
     */
    public static void initDiskCacheDir(Context context) {
        if (context != null) {
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
            if (externalDirs != null && externalDirs.length > 0) {
                if (externalDirs[0] != null)
                    externalDirs[0].mkdirs();
                // mkdirs() returns false both on failure and when the directory already exists, so
                // existence is checked instead of its result.
                if (externalDirs[0] == null || !externalDirs[0].exists()) {
                    resolveStorage(context);
                } else {
                    // The trailing separator has no effect on the File itself; the path is
                    // normalized.
                    WORKING_DIR = new File(externalDirs[0].getPath() + File.separator);
                    WORKING_DIR.mkdirs();
                    if (!WORKING_DIR.exists())
                        resolveStorage(context);
                }
            } else {
                resolveStorage(context);
            }
            // The .nomedia file stops media scanners from indexing cached images. It is only
            // created when a directory was resolved.
            if (WORKING_DIR != null && WORKING_DIR.exists()) {
                File noMediaFile = new File(WORKING_DIR, ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Try external public root storage directory or internal storage for {@link #WORKING_DIR} or see {@link #initDiskCacheDir(Context)}
     * @param context needed for {Context#getExternalFilesDir()}
     */
    private static final void resolveStorage(final Context context) {
        try {
            File file = context.getExternalFilesDir(null);
            // An unmounted external state goes straight to internal storage, even when
            // getExternalFilesDir() returned a path.
            if (!isExternalStorageWritable()) {
                resolveInternalStorage(context);
            } else {
                if (file == null || !file.exists()) {
                    file = Environment.getExternalStorageDirectory();
                }
                if (file != null) {
                    // This fallback uses a "temp" subdirectory, while the primary path from
                    // initDiskCacheDir uses the app directory itself.
                    WORKING_DIR = new File(file.getPath() + File.separator + "temp" + File.separator);
                    WORKING_DIR.mkdirs();
                    if (!WORKING_DIR.exists()) {
                        resolveInternalStorage(context);
                    }
                } else {
                    resolveInternalStorage(context);
                }
            }
        } catch (final Exception x) {
            x.printStackTrace();
            // Any failure on the external path, including a missing permission, falls back to
            // internal storage.
            resolveInternalStorage(context);
        }
    }
    /**
     * Try the internal storage if any other means fail. See also {@link #resolveStorage(Context)}
     * @param context
     */
    private static final void resolveInternalStorage(final Context context) {
        try {
            File file = context.getFilesDir();
            // If this also fails, WORKING_DIR keeps its previous value, which may be null.
            if (file != null && file.exists()) {
                WORKING_DIR = new File(file.getPath() + File.separator + "temp" + File.separator);
                WORKING_DIR.mkdirs();
            }
        } catch (final Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Done callback on file completion
     */
    public interface FileWorkerListener {
        void onDone(boolean state);
    }
    /**
     * Copies the 'from' file to the 'to' path asynchonously
     * @param from
     * @param to
     */
    public static void copyFile(final String from, final String to, final FileWorkerListener fileWorkerListener) {
        // Runs on a new thread, so onDone is called off the UI thread. fileWorkerListener must be
        // non-null, or the catch block throws too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fromFileInputStream = new FileInputStream(new File(from));
                    java.nio.channels.FileChannel src = fromFileInputStream.getChannel();
                    FileOutputStream toFileOutputStream = new FileOutputStream(new File(to));
                    java.nio.channels.FileChannel dst = toFileOutputStream.getChannel();
                    // transferTo may move fewer bytes than asked; only a single call is made.
                    src.transferTo(0, src.size(), dst);
                    fromFileInputStream.close();
                    toFileOutputStream.close();
                    fileWorkerListener.onDone(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    fileWorkerListener.onDone(false);
                }
            }
        }).start();
    }
    /**
     * Get usable space (90% of the available space) in MB
     * @param dir where to instantiate new StatFs
     * @return usable space in MB
     */
    @SuppressLint("NewApi")
    public static long calculateAvailableCacheSize(File dir) {
        // The result is in MB after the 0.9 factor, e.g. 2,000 MiB free gives 1,800. It returns 0
        // when the path is rejected.
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            // getAvailableBytes() exists only from API 18; older levels multiply the block size by
            // the block count in long to avoid int overflow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableSpace = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            } else {
                availableSpace = stat.getAvailableBytes();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
            return 0;
        }
        return (long) (MAX_AVAILABLE_SPACE_USE_FRACTION * availableSpace / 1024 / 1024);
    }
    private static final float MAX_AVAILABLE_SPACE_USE_FRACTION = 0.9f;
    /**
     *
     * @param filePath
     * @return the file extension or an empty string if the path string is null or empty
     */
    public static String getExtensionFromPath(final String filePath) {
        if (!UString.stringExists(filePath))
            return "";
        // Only the file name counts, so "a/b.c/d" and "file" return "".
        String[] tokens = new File(filePath).getName().split("\\.");
        if (tokens.length < 2)
            return "";
        return tokens[tokens.length - 1];
    }
    public static boolean fileExists(final File file) {
        if (file == null)
            return false;
        return file.exists();
    }
    public static boolean fileExists(final String absFilePath) {
        if (absFilePath == null || absFilePath.isEmpty())
            return false;
        // A plain path; a URI goes to fileExists(URI).
        return new File(absFilePath).exists();
    }
    /**
     * Checks for a file's existence.
     * @param uri The URI of the file to check.
     * @return 'true' if the file exists, 'false' otherwise.
     */
    public static boolean fileExists(final URI uri) {
        if (uri == null)
            return false;
        return new File(uri).exists();
    }
    /**
     * Deletes a file.
     * @param file The file.
     * @return 'true' if the file has been deleted or the file does not exist, 'false' otherwise.
     */
    public static boolean deleteFile(final File file) {
        if (file == null)
            return false;
        // if the file doesn't exist -> success
        if (file.exists()) {
            // we've made sure the file exists so we can return true only if it was actually deleted
            return file.delete();
        } else {
            return true;
        }
    }
    /**
     * Write string to outputStream
     * @param output the outStream (a file outstream if it was a file)
     * @param data the string data to be written
     * @throws IOException
     */
    public static void writeToFile(final OutputStream output, final String data) throws IOException {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(output);
        outputStreamWriter.write(data);
        // Closing the writer also closes the given stream.
        outputStreamWriter.close();
    }
    /**
     * Compresses the bitmap as PNG into the stream; the stream is closed only on failure.
     * @param output
     * @param data
     * @return 'true' if the bitmap was written
     * @throws IOException
     */
    public static boolean writeToFile(final FileOutputStream output, final Bitmap data) throws IOException {
        try {
            // On success the caller still owns output and must close it; it is closed here only on
            // failure.
            if (!data.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                if (output != null) {
                    output.close();
                }
                return false;
            }
            return true;
        } catch (final Exception x) {
            x.printStackTrace();
            UDebug.printExceptionStackTrace(x);
            if (output != null) {
                output.close();
            }
            return false;
        }
    }

    /**
     * Builds an image filename from the current timestamp.
     *
     * @return the unique jpg filename
     */
    public static String getUniqueImageFilename() {
        // Unique only per millisecond; two calls within the same millisecond give the same name.
        return "img_" + System.currentTimeMillis() + ".jpg";
    }
    public static String readFromFile(final File file) throws FileNotFoundException, IOException {
        String result = "";
        FileInputStream inputStream = new FileInputStream(file);
        // A constructor never returns null, so this check is always true; a missing file throws
        // instead.
        if (inputStream != null) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                // Line breaks are dropped, so "a\nb" is read as "ab".
                stringBuilder.append(receiveString);
            }
            inputStream.close();
            result = stringBuilder.toString();
        }
        return result;
    }
    public interface IOnFileReadListener<T> {
        void onReadDataSuccess(T content);
        void onReadDataError();
    }
    // Reads an asset file in the background and reports its content (lines joined without separators)
    public static final void readFileFromAssets(final Context ctx, final String filename, final IOnFileReadListener<String> listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... nothing) {
                StringBuilder buf = new StringBuilder();
                try {
                    // Assets are read as UTF-8, whereas readFromFile uses the platform default
                    // charset.
                    BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getAssets().open(filename), "UTF-8"));
                    String str;
                    while ((str = in.readLine()) != null) {
                        buf.append(str);
                    }
                    in.close();
                } catch (IOException x) {
                    Log.e(TAG, x.getMessage());
                    return null;
                }
                return buf.toString();
            }
            @Override
            protected void onPostExecute(String result) {
                // null marks an IOException. An empty asset gives "" and is reported as a success.
                if (result == null) {
                    listener.onReadDataError();
                } else {
                    listener.onReadDataSuccess(result);
                }
            }
        }.execute();
    }
    /**
     * Depth first recursive deletion of a file or a directory with all its sub files and directories.
     * @param dir the file or directory to be deleted including all of its content
     */
    public static final void clearOutDirectoryRecursive(final File dir) {
        if (dir == null)
            return;
        if (dir.isDirectory()) {
            File[] items = dir.listFiles();
            if (items != null) {
                for (File item : items) {
                    // Children are removed before the parent because File.delete() fails on a
                    // non-empty directory. Failures are ignored.
                    clearOutDirectoryRecursive(item);
                }
            }
        }
        dir.delete();
    }
}
