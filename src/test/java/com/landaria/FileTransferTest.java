/*
 * Drives the first tab's WebChromeClient file chooser and its download listener by hand, then
 * checks the intents and requests they produce. The file-chooser test sets up a resolvable camera
 * activity, a granted storage permission and a stub media provider. It then plays the camera app's
 * part itself. Each chooser call gets a callback that stores the Uris the page would receive, so
 * the test can see what arrives, including null. Input stands in for the page's file input
 * element, and MediaScanner answers the provider call made for the camera's output file.
 */
package com.landaria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;

import com.landaria.support.Device;
import com.landaria.ui.activities.AMain;
import com.landaria.webview.SlideWebView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @Test
    public void fileInputOffersFilesAndCameraAndThePhotoReachesThePage() throws Exception {
        Device.launch();
        AMain main = Device.follow(AMain.class);
        Fragment home = Device.firstTab(main);
        SlideWebView view = Device.webView(home);
        // The storage permission, a camera that answers ACTION_IMAGE_CAPTURE and the media
        // provider are all in place before the chooser opens.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers the stub under MediaStore.AUTHORITY, so media provider calls made during the
        // test are answered by MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        // A one-slot array lets the callback lambda store its result, because a lambda cannot
        // assign a local variable.
        final Uri[][] chosen = new Uri[1][];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, new Input("image/*"));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Parcelable[] cameras = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) cameras[0]).getAction());

        // The camera app fills the file it was handed, and answers without data.
        Uri photo = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app: it writes three bytes into the file named by
        // EXTRA_OUTPUT. Then it answers RESULT_OK with null data, the way such apps reply.
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The page gets the camera's file Uri. MediaScanner.call returns that same file Uri, so
        // the two are equal.
        assertEquals(photo, chosen[0][0]);

        // A camera that answers without filling its file hands the page no file.
        chosen[0] = new Uri[0];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, new Input("image/*"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(chosen[0]);

        // An input taking several types offers files of those types only.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> { }, new Input("application/pdf,text/plain"));
        Intent files = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"application/pdf", "text/plain"}, files.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void downloadLinkIsHandedToTheDownloadManagerWithThePageCookies() {
        Device.launch();
        AMain main = Device.follow(AMain.class);
        SlideWebView view = Device.webView(Device.firstTab(main));
        // The cookie is set for the page's site before the download starts, so it can be copied
        // into the request headers.
        android.webkit.CookieManager.getInstance().setCookie("https://landaria.example/", "session=abc");

        shadowOf(view).getDownloadListener().onDownloadStart("https://landaria.example/files/report.pdf", "TestAgent",
                "attachment; filename=report.pdf", "application/pdf", 1000);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is enqueued. Its title, report.pdf, is the filename taken from the
        // Content-Disposition value passed above.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://landaria.example/files/report.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("session=abc"));
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
    }

    /** The device's media scanner, which the system asks when a camera is handed a file to fill. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            // Returning the file's own Uri makes the Uri the page receives equal to the
            // EXTRA_OUTPUT Uri the camera was handed.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))); // the file keeps its own Uri here
            return scanned;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Fixed file-input parameters: single-file open mode, no capture flag, no title or filename
     * hint, and no intent of its own. Every accept value comes back as a single array element,
     * exactly as given.
     */
    private static class Input extends WebChromeClient.FileChooserParams {
        private final String accept;
        Input(String accept) { this.accept = accept; }
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{accept}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
