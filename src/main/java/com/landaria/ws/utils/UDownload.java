package com.landaria.ws.utils;

import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.landaria.utils.UString;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility for downloading files from the network and saving them.
 *
 */
public class UDownload {
    // CLASS TAG
    private static final String TAG = UString.makeTag(UDownload.class);
    /**
     * File download listener used for displaying progressbar for example, holding progress animation etc....
     */
    public interface IDownloadListener {
        void onDownloadStarted();
        void onDownloadError();
        // progress from 0.0 to 1.0
        void onDownloadProgress(float downloadProgress);
        void onDownloadSuccess(String path);
    }
    /**
     * Downloads the file in the background.
     * Async task is used to make the UI thread available for updating the progress bar, etc... while downloading
     * @param fileUrl
     * @param outputFilePath
     * @param listener
     */
    public final static void downloadFile(final String fileUrl, final String outputFilePath, final IDownloadListener listener) {
        // Both strings are checked first so that a bad argument still reaches the listener as an
        // error, without starting a task.
        if (!UString.stringsExist(fileUrl, outputFilePath)) {
            if (listener != null) {
                listener.onDownloadError();
            }
            return;
        }

        AsyncTask<String, Float, Boolean> task = new AsyncTask<String, Float, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) listener.onDownloadStarted();
            }
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    java.net.URL url = new URL(params[0]);
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.connect();
                    // this will be useful so we can show a tipical 0-100% progress bar
                    //server side file size as bytes
                    int fileSize = connection.getContentLength();
                    // download the file
                    InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                    //local file to be written at
                    OutputStream output = null;
                    output = new FileOutputStream(outputFilePath);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((float) total / fileSize);
                        output.write(data, 0, count);
                    }
                    // The streams are closed only when the loop finishes; an exception leaves both
                    // open and may leave a partial file at outputFilePath.
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            @Override
            protected void onProgressUpdate(Float... values) {
                if (listener != null) listener.onDownloadProgress(values[0]);
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (listener != null) {
                    if (aBoolean) {
                        listener.onDownloadSuccess(outputFilePath);
                    } else {
                        listener.onDownloadError();
                    }
                }
            }
        };

        // On API 11 and later, plain execute() runs tasks one at a time, so the thread pool is
        // used to let downloads run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
        } else {
            task.execute(fileUrl);
        }
    }
}
