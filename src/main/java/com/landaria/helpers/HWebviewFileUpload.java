/*
 * Connects a WebView's file-upload requests to Android's file picker and camera apps, and returns
 * the chosen or captured file to the page. Both WebView callback styles are handled:
 * openFileChooser keeps a single-Uri callback and onShowFileChooser keeps a Uri-array callback.
 * Each builds its chooser through createFileChooserIntent, and onActivityResult answers it later,
 * so the host fragment must forward results with the matching request code. When the camera is
 * offered, createFileChooserIntent stores the target file in outputFileUri, and onActivityResult
 * reads it back for camera results. If storage permission is missing, a permission request is made
 * instead, and the host must pass its outcome to onPermissionReturned so the chooser can be
 * reopened.
 */
package com.landaria.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.landaria.R;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HWebviewFileUpload {

    /**
     * Public so the host can recognise this permission request in its permission callback and pass
     * the outcome to onPermissionReturned.
     */
    public static final int REQ_CODE_WEBVIEW_FILE_UPLOAD_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Request codes for the activity result; onActivityResult acts only on these two, and the code
     * selects which stored callback receives the result.
     */
    private final int REQ_CODE_WEBVIEW_FILE_CHOOSER_OLD = 89856;
    private final int REQ_CODE_WEBVIEW_FILE_CHOOSER_LP = 89857;

    private static final String TAG = UString.makeTag(HWebviewFileUpload.class);

    /**
     * Pending callback of the single-file path, held until a result arrives and cleared once
     * answered, so each stored callback is answered at most once here.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageLP;

    /**
     * Params of the latest onShowFileChooser call, kept so onPermissionReturned can rebuild the
     * same chooser once the permission answer arrives.
     */
    private WebChromeClient.FileChooserParams mFileChooserParamsLP;

    private Fragment mFrag;
    private Context mCtx;
    /**
     * Where the camera should write the photo; set in createFileChooserIntent and read in
     * onActivityResult when the result looks like a camera capture.
     */
    private Uri outputFileUri;
    private File sdImageMainDirectory;


    public HWebviewFileUpload(Context ctx, Fragment fragment) {
        mCtx = ctx;
        mFrag = fragment;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        Log.d(TAG, "onActivityResult");

        // Camera apps writing to EXTRA_OUTPUT may return no Intent or no data Uri, so a missing
        // result or the capture action means the photo is in outputFileUri rather than in the
        // Intent.
        boolean isFromCamera = pData == null || pData.getData() == null || "android.media.action.IMAGE_CAPTURE".equals(pData.getAction());

        if (pRequestCode == REQ_CODE_WEBVIEW_FILE_CHOOSER_OLD) {

            // No pending callback means the result is not for this helper, or it was already
            // answered.
            if (mUploadMessage == null)
                return false;

            Uri result = null;
            if (pResultCode == Activity.RESULT_OK) {

                if (isFromCamera) {
                    // A missing or empty captured file is answered with no file.
                    result = checkIfFileIsEmpty() ? null : outputFileUri;
                } else {
                    result = pData.getData();
                }

                mUploadMessage.onReceiveValue(result);
            } else {
                mUploadMessage.onReceiveValue(null);
            }
            // Cleared so a later result with the same request code is ignored by the null check
            // above.
            mUploadMessage = null;

        } else if (pRequestCode == REQ_CODE_WEBVIEW_FILE_CHOOSER_LP) {

            if (mUploadMessageLP == null)
                return false;

            if (pResultCode == Activity.RESULT_OK) {

                if (isFromCamera) {
                    mUploadMessageLP.onReceiveValue(checkIfFileIsEmpty() ? null : new Uri[]{outputFileUri});
                } else {
                    // parseResult turns the picked content Uri or Uris into the array WebView
                    // expects.
                    mUploadMessageLP.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(pResultCode, pData));
                }

            } else {
                mUploadMessageLP.onReceiveValue(null);
            }

            mUploadMessageLP = null;
        }

        // Returns false in every branch, whether or not a result was delivered.
        return false;
    }

    /**
     * Reports true when the captured file has zero length; File.length() also gives 0 for a file
     * that does not exist, so a cancelled or failed capture counts as empty and is logged to
     * analytics. Relies on outputFileUri having been set by the camera branch of
     * createFileChooserIntent.
     */
    private boolean checkIfFileIsEmpty() {
        File file = new File(outputFileUri.getPath());
        long size = file.length();
        if (size <= 0) {
            RuntimeException e = new RuntimeException("Empty file from camera");
            HAnalytics.instance().safeLogException(e);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionReturned(boolean pGranted) {
        // code reached only through permission check in case of onShowFileChooser called

        if (mFileChooserParamsLP != null) {
            // pGranted becomes allowCamera: when denied, the chooser opens without camera entries,
            // and createFileChooserIntent then skips the permission check entirely.
            showFileChooserIntentLP(mFileChooserParamsLP, pGranted);
            // Cleared so a later permission result does not reopen this chooser.
            mFileChooserParamsLP = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView pWebView, ValueCallback<Uri[]> pFilePathCallback, WebChromeClient.FileChooserParams pFileChooserParams) {
        // Forward file chooser Intent
        if (mUploadMessageLP != null) {
            // A still-pending earlier callback is answered with null before the new one replaces
            // it, so that earlier request ends as cancelled.
            mUploadMessageLP.onReceiveValue(null);
            mUploadMessageLP = null;
        }
        mUploadMessageLP = pFilePathCallback;

        // If createFileChooserIntent only requests permission, it returns null and
        // showFileChooserIntentLP returns false. onShowFileChooser then returns true, so WebView
        // keeps waiting on the stored callback.
        mFileChooserParamsLP = pFileChooserParams;

        // params are kept to show the chooser again once the permission request returns
        return !showFileChooserIntentLP(pFileChooserParams, true);
    }

    public void openFileChooser(ValueCallback<Uri> pUploadMessage, String acceptType, String pCapture) {
        // Forward file chooser Intent
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        mUploadMessage = pUploadMessage;

        // A null accept type falls back to any type, which also makes the camera eligible since
        // allowCamera is true here.
        Intent intent = createFileChooserIntent(new String[]{acceptType != null ? acceptType : "*/*"}, true);

        mFrag.startActivityForResult(intent, REQ_CODE_WEBVIEW_FILE_CHOOSER_OLD);
    }

    public void openFileChooser(ValueCallback<Uri> pUploadMessage, String pAcceptType) {
        openFileChooser(pUploadMessage, pAcceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> pUploadMessage) {
        openFileChooser(pUploadMessage, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    // File chooser UI in Android versions above v5.0
    private boolean showFileChooserIntentLP(WebChromeClient.FileChooserParams pFileChooserParams, boolean allowCamera) {
        // Returns true only when no activity can handle the chooser, which makes onShowFileChooser
        // return false and tells WebView no chooser was shown. A null Intent, meaning a permission
        // request is pending, skips the launch and returns false.
        Intent intent = createFileChooserIntent(pFileChooserParams.getAcceptTypes(), allowCamera);
        if (intent != null) {
            try {
                mFrag.startActivityForResult(intent, REQ_CODE_WEBVIEW_FILE_CHOOSER_LP);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
                mUploadMessageLP = null;
                Toast.makeText(mCtx, R.string.unable_to_open_file_chooser, Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a chooser Intent from HTML accept values; returns null after requesting storage
     * permission when camera capture is wanted but not yet allowed.
     */
    private Intent createFileChooserIntent(String[] pAcceptTypes, boolean allowCamera) {
        ArrayList<String> validTypes = new ArrayList<>();
        for (String acceptType : pAcceptTypes) {

            for (String accept : acceptType.split("[,;\\s]")) {
                if (accept.startsWith(".")) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    String mime = myMime.getMimeTypeFromExtension(accept.substring(1));
                    if (mime != null) {
                        validTypes.add(mime);
                    }
                } else if (accept.contains("/")) {
                    validTypes.add(accept);
                }
            }
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        // With nothing usable, e.g. an empty accept list or only unknown extensions, any type is
        // allowed.
        if (validTypes.isEmpty()) {
            validTypes.add("*/*");
        }

        List<Intent> cameraIntents = new ArrayList<>();

        // Set camera intent when required, and possible
        // Without WRITE_EXTERNAL_STORAGE, ask for it and return no chooser for now
        if ((validTypes.contains("image/*") || validTypes.contains("*/*")) && allowCamera) {

            int checkSelfPermission = ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(mFrag.getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // we need this to make onRequestPermissionsResult to be called
                    ActivityCompat.requestPermissions(mFrag.getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQ_CODE_WEBVIEW_FILE_UPLOAD_WRITE_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions(mFrag.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_WEBVIEW_FILE_UPLOAD_WRITE_EXTERNAL_STORAGE);
                }

                // Null tells the caller a permission request is in flight; the chooser is built
                // again from onPermissionReturned.
                return null;
            }

            // grant to write on external storage
            File sdImageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "photos" + File.separator);

            // The photo goes in a photos folder at the root of external storage; if that folder
            // can't be created, no camera entries are added and only the file picker is offered.
            boolean isDirectoryCreated = sdImageDirectory.exists();

            if (!isDirectoryCreated) {
                isDirectoryCreated = sdImageDirectory.mkdirs();
            }
            // Create the File where the photo should go



            if (isDirectoryCreated) {
                String fileName = UFile.getUniqueImageFilename();
                sdImageMainDirectory = new File(sdImageDirectory, fileName);
                // Stored in the field so onActivityResult can find the photo; each call with the
                // camera replaces it, so only the latest chooser's file is read back.
                outputFileUri = Uri.fromFile(sdImageMainDirectory);

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                PackageManager packageManager = mFrag.getActivity().getPackageManager();

                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                // One explicit Intent per camera app, each told to write to the same output Uri,
                // so whichever app the user picks saves to outputFileUri.
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                    cameraIntents.add(intent);
                }

                // Add initial camera intent
                galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        }

        if (validTypes.size() == 1) {
            galleryIntent.setType(validTypes.get(0));
        } else {
            galleryIntent.setType("*/*");
            // Add extensions compatibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, validTypes.toArray(new String[0]));
            }
        }

        // Use chooser when required
        Intent returnIntent = Intent.createChooser(galleryIntent, mFrag.getResources().getString(R.string.webview_select_file_chooser_title));

        // displays icons for choice
        returnIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Camera entries are also put on the chooser itself as EXTRA_INITIAL_INTENTS, so they
        // appear next to the file apps; the array is empty when no camera was added.
        return returnIntent;
    }

}
