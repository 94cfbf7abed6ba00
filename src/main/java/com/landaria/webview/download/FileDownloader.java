/*
 * Handles a web view's download requests by handing them to the system DownloadManager. The file
 * name is guessed from the URL, Content-Disposition and MIME type, and the request carries the
 * WebView cookies for the URL and the page's user agent, so a server that ties the file to the
 * page's session can serve it. The file lands in the public Downloads folder, with a notification
 * shown while it runs and after it completes.
 */
package com.landaria.webview.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Downloads a file clicked in a web view through the system DownloadManager, with the page's
 * cookies and user agent.
 */
public class FileDownloader implements DownloadListener {
    private final Activity mActivity;

    public FileDownloader(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) request.addRequestHeader("Cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setMimeType(mimetype);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
