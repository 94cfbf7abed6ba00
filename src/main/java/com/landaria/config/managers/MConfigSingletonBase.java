/*
 * Loads the app configuration from a cache file in app storage, from a remote URL, or from the
 * bundled assets JSON, then installs it with AppConfig.setInstance and tells the listener.
 * setupConfigSingleton runs on a background task and picks the path: a readable cache is installed
 * and a refresh download started, otherwise a download starts and the assets file is read unless
 * the caller waits for the remote. A successful download is cached and reported only when waiting;
 * a failed one falls back to the cache or reports an error. Results are posted to the UI thread
 * through mCtx cast to Activity, so setListener should come before setup and release clears it.
 */
package com.landaria.config.managers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.MalformedJsonException;

import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.landaria.config.entities.AppConfig;
import com.landaria.configuration_selection_screen.MConfigurationSelectionScreen;
import com.landaria.global.App;
import com.landaria.helpers.HAnalytics;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.ws.WsBuilder;
import com.landaria.ws.interfaces.ResponseListener;
import com.landaria.ws.utils.UFile;
import com.landaria.ws.utils.UGson;
import com.landaria.ws.utils.UPersistent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * This class' responsibility is to setup AConfig from local ASSETS JSON file or a remote JSON file.
 * In case it does from the remote file, the remote file content will be stored in a new created local file
 * and subsequent calls will be made from it.
 */
public abstract class MConfigSingletonBase
{
    /**
     * Tag used by this class's Log calls.
     */
    private static final String TAG = UString.makeTag(MConfigSingletonBase.class);

    // Keys
    private static final String CACHED_REMOTE_FILE_NAME_AND_EXTENSION = "appConfig.json";
    /**
     * Set true after each successful write of the cache file and read by
     * haveLoadedRemoteAtLeastOnce; nothing in this class resets it.
     */
    public static final String SHARED_PREF_LOADED_REMOTE_AT_LEAST_ONCE = "loaded_remote_at_least_once";
    /**
     * Persisted URL that, when present, replaces the assets' remoteConfigURL as the stored
     * download URL in the listener branch of getAssetsFile.
     */
    public static final String SHARED_PREF_REMOTE_OVERRIDDEN_URL_STRING = "overridden_remote_url";
    /**
     * Holds the assets' general powered-by flag, written as false when that field is null.
     */
    private static final String SHARED_PREF_POWERED_BY_MOBILOUD = "powered_by_mobiloud";
    /**
     * Holds the assets' contact email, written as an empty string when missing; getContactEmail
     * falls back to a fixed address only when the key or context is absent.
     */
    private static final String SHARED_PREF_CONTACT_EMAIL_STRING = "contact_email";
    // Internal
    private static final String BYPASS_CACHED_REMOTE_FILE_BOOL = "bupass_cached_remote_file_bool";
    /**
     * Used for storage, preferences and runOnUiThread; the casts in getRemoteFile and the
     * notification helpers require it to be an Activity whenever they run.
     */
    protected Context mCtx;
    /**
     * Every notification site checks this for null at the moment it fires, so a listener set after
     * setup still gets results that have not yet been delivered.
     */
    private IConfigSingletonSetupListener mCallback;       // CAREFUL: setup to null when not used e.g in OnDestroy()
                                                                    // to prevent memory leaks

    private volatile AsyncTask<Void, Void, Void> mMainLogicAsyncTask;
    /**
     * Download task, assigned on the UI thread by getRemoteFile; release does not cancel it.
     */
    private volatile AsyncTask<Void, Void, Void> mRemoteFileAsyncTask;
    private final boolean USE_LOCAL_JSON_FILE = true;
    /**
     * Key for the download URL that the listener branch of getAssetsFile writes and getRemoteFile
     * reads.
     */
    private final String SHARED_PREF_REMOTE_URL_STRING = "remote_url";
    /**
     * Mirrors the downloaded config's general.bypassLocalConfigs; the key is removed when that
     * field is null, so reads fall back to the caller's default.
     */
    private final String SHARED_PREF_DEVELOPMENT_ALWAYS_DOWNLOAD_NEW_CONFIG_BOOL
                                                                = "dev_always_download_new_config";
    /**
     * When true, setup skips the cache, and the remote callbacks install the downloaded config or
     * fall back on failure; when false they only refresh the cache.
     */
    private boolean mWaitForRemoteToLoad = false;
    /**
     * Read from preferences at the start of each setup; true forces setup past the cache. Cleared
     * after each successful cache write.
     */
    private boolean mBypassCachedRemoteFile = false;
    public static String isConfigSucceed = "succeed_config";
    /**
     * Stores navigation.waitForContentToBeLoaded from the assets file, false when navigation or
     * the field is null.
     */
    private static final String SHARED_PREF_WAIT_FOR_CONTENT = "should_wait_for_content";


    /**
     * Callbacks routed through the notification helpers arrive on the UI thread, but the public
     * getAssetsFile calls its listener directly from its background thread.
     */
    public interface IConfigSingletonSetupListener
    {
        void onConfigSingletonSetupSuccess();

        void onConfigSingletonSetupFailed(ConfigErrorType error);
        /**
         * Called instead of the success callback when the assets file gives a
         * configurationSelectionURL and the selection modal is enabled; no preferences are written
         * in that case.
         */
        void onMultiConfiguration(String configurationURL);
    }

    /**
     * Only stores the context; no loading starts until setupConfigSingleton or getAssetsFile is
     * called.
     */
    public MConfigSingletonBase(Context ctx)
    {
        this.mCtx = ctx;
    }

    /**
     * A missing or zero-length cache file counts as empty.
     */
    public static boolean isEmpty(){
        // Uses the application context, so it needs no Activity; getCachedFilePath returns null
        // only for a null context.
        File filePath = getCachedFilePath(App.get());
        return filePath == null || filePath.length() == 0;
    }

    /**
     * Opens the assets file that shares the cache file's name; open and parse exceptions
     * propagate, and whatever UGson returns, null included, is handed back.
     */
    public static AppConfig getLocalConfig(Context context) throws Exception {
        InputStream localFileInStream = context.getAssets().open(CACHED_REMOTE_FILE_NAME_AND_EXTENSION);
        return UGson.fromJson(localFileInStream, AppConfig.class);
    }

    /**
     * Class Methods
     */

    /**
     * Store the <code>data</code> in the local cached file.
     *
     * @param ctx
     * @param mainConfig
     */

    protected static synchronized void cacheRemoteFileData(Context ctx, AppConfig mainConfig)
    {
        String data;
        try
        {
            // The object is re-encoded by UGson rather than storing the raw download; any
            // serialization failure returns before the file is touched.
            data = UGson.objectToJson(mainConfig);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UDebug.printExceptionStackTrace(e);
            return;
        }
        // An empty or absent result leaves the existing cache untouched.
        if (!UString.stringsExist(data))
            return;
        // A null context gives a null path; the FileOutputStream constructor then throws
        // NullPointerException, which the generic catch below handles.
        File filePath = getCachedFilePath(ctx);
        try
        {
            // FileOutputStream overwrites the file by default instead of appending to it
            FileOutputStream outStream = new FileOutputStream(filePath);
            // Both flags change only after the write returns, so a failed write leaves the bypass
            // flag and the loaded-once flag as they were.
            UFile.writeToFile(outStream, data);
            // Clearing the bypass lets the next setup use this freshly written cache.
            bypassCachedRemoteFile(ctx , false);
            UPersistent.setBoolean(ctx, true, SHARED_PREF_LOADED_REMOTE_AT_LEAST_ONCE);
            Log.d("MConfigSingleton", "AppConfig - Successfully cached the remote data");
        }
        catch (IOException e)
        {
            Log.e(TAG, "Failed to cache the remote data to local storage (2) :: "
                    + e.getMessage());
            UDebug.printExceptionStackTrace(e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UDebug.printExceptionStackTrace(e);
        }
    }

    /**
     * @return The local cached file.
     */
    @Nullable
    private static File getCachedFilePath(final Context ctx)
    {
        // Null here is checked by every caller in this class before the file is used.
        if (ctx == null)
            return null;

        File storage;
            storage = UFile.getStorage(ctx);
        // The cache lives in UFile's storage directory under the same name as the assets file.
        File filePath = new File(storage + File.separator + CACHED_REMOTE_FILE_NAME_AND_EXTENSION);

        return filePath;
    }

    /**
     * @param ctx Context
     * Delete the local cached file
     */
    public static void removeCachedFile(Context ctx)
    {
        if (ctx != null)
        {
            File filePath = getCachedFilePath(ctx);
            // Deletion goes through UFile; a missing file is not checked for first.
            if (filePath != null)
                UFile.deleteFile(filePath);
        }
    }

    /**
     * @param ctx   Context
     * @param value Whether the cached remote file should be bypassed on the next setup
     */
    public static void bypassCachedRemoteFile(Context ctx, boolean value)
    {
        // Printed to standard output on every call, before the null check.
        System.out.println("MConfigSingleton.bypassCachedRemoteFile :: ctx = ["
                + ctx + "]" + "value = [" + value + "]");

        if (ctx == null)
            return;

        // True stores the flag; false removes the key so later reads get their default of false.
        if (value)
            UPersistent.setBoolean(ctx, true, BYPASS_CACHED_REMOTE_FILE_BOOL);
        else
            UPersistent.removeKeyValuePair(ctx, BYPASS_CACHED_REMOTE_FILE_BOOL);
    }

    /*********************************************************************
     * Persist New
     *********************************************************************/

    @NonNull
    public String getRemoteUrlFromPersist(Context ctx)
    {
        // Returns an empty string for a null context or an unset key; callers test for an empty
        // URL with UString checks.
        if (ctx != null)
            return UPersistent.getString(ctx, SHARED_PREF_REMOTE_URL_STRING, "");
        else
            return "";
    }

    /**
     * Falls back to the caller's default for a null context or a missing key.
     */
    public boolean getBypassLocalConfigValueFromPersist(Context ctx, Boolean defaultValue)
    {
        if (ctx != null)
            return UPersistent.getBoolean(ctx, SHARED_PREF_DEVELOPMENT_ALWAYS_DOWNLOAD_NEW_CONFIG_BOOL,
                    defaultValue);
        else
            return defaultValue;
    }

    /**
     * Becomes true after the first successful cache write.
     */
    public boolean haveLoadedRemoteAtLeastOnce(Context ctx)
    {
        if (ctx != null)
            return UPersistent.getBoolean(ctx, SHARED_PREF_LOADED_REMOTE_AT_LEAST_ONCE, false);
        else
            return false;
    }

    public static boolean isPoweredByMobiloudFromPersist(Context ctx)
    {
        if (ctx != null)
            return UPersistent.getBoolean(ctx, SHARED_PREF_POWERED_BY_MOBILOUD, false);
        else
            return false;
    }
    public static String getContactEmail(Context ctx){
        if (ctx != null)
            return UPersistent.getString(ctx, SHARED_PREF_CONTACT_EMAIL_STRING, "support@app.example");
        else
            return "support@app.example";
    }

    /**
     * False for a null context or when the assets file never set the flag.
     */
    public static boolean shouldWaitForContent(Context context){
        return context != null && UPersistent.getBoolean(context, SHARED_PREF_WAIT_FOR_CONTENT, false);
    }

    /**
     * Setters
     */

    public void setListener(IConfigSingletonSetupListener listener)
    {
        // The listener is held until release, so clearing it there keeps a finished Activity from
        // being retained.
        mCallback = listener;
    }

    /**
     * Callbacks already posted to the UI thread read mCallback when they run, so they find null
     * and do nothing; only the main task is cancelled, so a download in flight still caches its
     * result.
     */
    public void release()
    {
        mCallback = null;

        if (mMainLogicAsyncTask != null)
            mMainLogicAsyncTask.cancel(true);
    }

    /**
     * Setup AConfig object.
     *
     * @param waitForRemoteToLoad Whether to wait for the remote to load or not.
     */
    public void setupConfigSingleton(boolean waitForRemoteToLoad)
    {
        // The remote callbacks read this field when they fire, so a later setup call changes how
        // an earlier download's result is handled.
        mWaitForRemoteToLoad = waitForRemoteToLoad;

        // Read from persist whether we should bypass remote cache or not
        if (mCtx != null)
        {
            // With a null context the bypass stays false and setup goes on with the remaining
            // checks.
            mBypassCachedRemoteFile = UPersistent.getBoolean(
                    mCtx, BYPASS_CACHED_REMOTE_FILE_BOOL, false);

            UDebug.log("MConfigSingleton.setupConfigSingleton :: "
                    + "Bypass remote cached file =[" + mBypassCachedRemoteFile + "]");
        }

        // The body runs on the thread pool; outcomes reach the listener through helpers that post
        // to the UI thread, except the listener branch of the assets loader.
        mMainLogicAsyncTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... args)
            {
                UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 1");
                // Analytics logging is wrapped so a failure there never stops loading; the same
                // pattern repeats at each step.
                try{
                    if (Fabric.isInitialized()) {
                        HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the shared field is null at run time, this branch only logs the context and
                // callback and returns, loading nothing and notifying no one.
                if (mMainLogicAsyncTask == null)
                {
                    UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2");
                    UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2 :: "
                            + "mCtx=" + mCtx);
                    UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2 :: "
                            + "mCallback=" + mCallback);
                    try{
                        if (Fabric.isInitialized()) {
                            HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2");
                            HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2 :: "
                                    + "mCtx=" + mCtx);
                            HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 2 :: "
                                    + "mCallback=" + mCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Raised and caught only to send a report to analytics; no config work
                        // happens in this branch.
                        UDebug.generateException("NOT AN EXCEPTION - " +
                                "USED FOR TESTING PURPOSES context exists=[" + (mCtx == null) + "]");
                    } catch (MalformedJsonException e) {
                        Log.e(TAG, e.getMessage());
                        HAnalytics.instance().safeLogException(e);
                    }
                    UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 3");
                    try{
                        if (Fabric.isInitialized()) {
                            HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 3");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
                else
                {
                    UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 4");
                    try{
                        if (Fabric.isInitialized()) {
                            HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 4");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A task cancelled through release stops here without loading anything.
                    if (!mMainLogicAsyncTask.isCancelled())
                    {
                        // Fall Back 1
                        UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 5");
                        try{
                            if (Fabric.isInitialized()) {
                                HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 5");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File file = getCachedFilePath(mCtx);
                        // The cache is used only when bypass is off, the caller is not waiting,
                        // and the file exists; e.g. bypass false, wait false and file present
                        // installs the cache and then starts a refresh.
                        if (!mBypassCachedRemoteFile && !mWaitForRemoteToLoad && file != null && file.exists())
                        {
                            UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 6");
                            try{
                                if (Fabric.isInitialized()) {
                                    HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 6");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // On a parse failure, onGetFromCachedPathFailed has already deleted
                            // the file, reported the error and started a download, so the refresh
                            // below runs only on success to avoid a second request.
                            boolean cachedFileLoaded = getCachedRemoteFile(file, null);
                            App.timings.addSplit("get cached config (not blocking) ");
                            if (cachedFileLoaded)
                            {
                                // Continue - refresh the cached file from the remote file
                                getRemoteFile();
                            }
                        }
                        // Fall Back 2
                        else
                        {
                            UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 7");
                            try{
                                if (Fabric.isInitialized()) {
                                    HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 7");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The download runs on its own task, so this thread continues to the
                            // assets check without waiting for it.
                            getRemoteFile();

                            // Assets load unless the caller waits and a remote URL, override or
                            // persisted, exists; e.g. wait true with no URL still loads assets,
                            // since no download will report back, while wait false loads assets
                            // and lets the download only refresh the cache.
                            if (!mWaitForRemoteToLoad
                                    ||
                                    !UString.atLeastOneStringExists(ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE,
                                            UPersistent.getString(mCtx, SHARED_PREF_REMOTE_URL_STRING, "")))
                            {
                                // Fall Back 3
                                UDebug.log("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 8");
                                try{
                                    if (Fabric.isInitialized()) {
                                        HAnalytics.instance().safeLog("MConfigSingleton.setupConfigSingleton :: ASYNC TASK 8");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getHardcodedData(null);
                            }
                        }
                    }
                }
                return null;
            }
        };
        // The thread pool executor lets this run alongside other AsyncTasks instead of queueing
        // behind them on the serial default.
        mMainLogicAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get the configuration from the assets file.
     */
    public void getAssetsFile(final IConfigSingletonSetupListener listener)
    {
        // Overwrites the shared field, so release now cancels this task rather than any earlier
        // setup task.
        mMainLogicAsyncTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... args)
            {
                // Passing the listener makes the private overload persist values from the assets
                // and call that listener directly, rather than installing the config.
                getAssetsFile(null, listener);
                return null;
            }
        };
        mMainLogicAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Download the remote file on a background task, if a remote URL is known.
     */
    private void getRemoteFile()
    {
        if (mCtx != null)
        {
            String remoteFileURL;

            // The static override in ALauncherBase takes precedence over the persisted URL.
            if (UString.stringExists(ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE))
                remoteFileURL = ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE;
            else
                remoteFileURL = UPersistent.getString(mCtx, SHARED_PREF_REMOTE_URL_STRING, "");


            // With no URL nothing is downloaded and no callback fires from here.
            if (UString.stringExists(remoteFileURL))
            {
                // AsyncTask is documented to be created and executed on the UI thread, so creation
                // is posted there through the Activity cast.
                final String remoteFileURLFinal = remoteFileURL;
                ((Activity)mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each call replaces the field, so only the most recent download task is
                        // referenced.
                        mRemoteFileAsyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... args) {
                                getRemoteFileAsync(remoteFileURLFinal);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        }
    }

    private void getRemoteFileAsync(String remoteFileURL)
    {
        // A null context skips the request, and no listener is notified.
        if (mCtx != null)
            WsBuilder.build(mCtx).getRemoteConfigFile(new ResponseListener<AppConfig>()
            {
                @Override
                public void onSuccess(AppConfig appConfig)
                {
                    Log.d(TAG, "AppConfig - Finished downloading REMOTE FILE");

                    // Store the data downloaded
                    cacheRemoteFileData(mCtx, appConfig);

                    // A null bypassLocalConfigs removes the key, so reads use their default
                    // instead of a stale value.
                    if (appConfig.general.bypassLocalConfigs == null)
                        UPersistent.removeKeyValuePair(mCtx, SHARED_PREF_DEVELOPMENT_ALWAYS_DOWNLOAD_NEW_CONFIG_BOOL);
                    else
                        UPersistent.setBoolean(mCtx, appConfig.general.bypassLocalConfigs,
                                SHARED_PREF_DEVELOPMENT_ALWAYS_DOWNLOAD_NEW_CONFIG_BOOL);

                    // Installing and reporting happen only when the setup waited; otherwise the
                    // download just refreshes the cache for the next setup.
                    if (mWaitForRemoteToLoad)
                    {
                        App.timings.addSplit("get remote config and cache it ");
                        onJsonParsedSuccessfully(appConfig);
                    }
                }

                @Override
                public void onFail(VolleyError error)
                {
                    Log.e(TAG, "OUPS :: error while obtaining remote url :: " + error.getMessage());
                    // Without waiting, the setup has already been reported and the config in use
                    // stays, as a download that succeeds only refreshes the cache.
                    if (!mWaitForRemoteToLoad)
                        return;
                    // When waiting, an existing cache is the fallback; it reports success, or on a
                    // parse failure deletes itself and retries the download.
                    File file = getCachedFilePath(mCtx);
                    if (file != null && file.exists())
                    {
                        getCachedRemoteFile(file, null);
                    }
                    else
                    {
                        if (mCallback != null)
                        {
                            // The cause's class is preferred over the error's own; e.g. an
                            // UnknownHostException cause gives NO_INTERNET_CONNECTION, while a
                            // VolleyError without a cause gives UNDEFINED.
                            ConfigErrorType errorType = ConfigErrorType
                                    .getAssociatedConfigErrorType(
                                            error.getCause() != null
                                                    ? error.getCause().getClass()
                                                    : error.getClass());

                            mCallback.onConfigSingletonSetupFailed(errorType);
                        }
                    }
                }
            }, remoteFileURL);
    }

    /**
     * Get the data from the cached file.
     *
     * @param filePath
     * @param config
     */
    private boolean getCachedRemoteFile(File filePath, @Nullable AppConfig config)
    {
        // The config argument is only forwarded to the failure handler, which does not read it.
        try
        {
            AppConfig appConfig = UGson.fromJson(filePath, AppConfig.class);

            // Success is reported before returning true, so the caller's refresh download starts
            // after the listener notification has been posted.
            onJsonParsedSuccessfully(appConfig);
            Log.d(TAG, "AppConfig loaded from CACHED REMOTE FILE");
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UDebug.printExceptionStackTrace(e);
            onGetFromCachedPathFailed(config);
            return false;
        }
    }

    /**
     * Get the data from the assets file.
     *
     * @param config
     */
    private void getAssetsFile(@Nullable AppConfig config, final IConfigSingletonSetupListener listener)
    {

            // With a null context nothing happens and no listener is called.
            if (mCtx != null)
            {
                // A supplied config is installed directly without reading assets.
                if (config != null)
                    onJsonParsedSuccessfully(config);
                else
                {
                    try
                    {
                        AppConfig assetsObject = getLocalConfig(mCtx);

                        // A null parse result is reported directly to the passed listener in
                        // listener mode, or posted to mCallback otherwise.
                        if (assetsObject == null) {
                            if (listener != null) {
                                HAnalytics.instance().safeLogException(new Exception("getAssetsFile()"));
                                listener.onConfigSingletonSetupFailed(ConfigErrorType.LOCAL_CONFIG_LOADING_ERROR);
                            } else
                            onGetFromAssetsFileFailed(config);
                        }
                        else {
                            if (listener != null) {
                                String configurationSelectionURL = assetsObject.general.configurationSelectionURL;
                                // For multi-configuration the URL goes to the listener and no
                                // preferences are written.
                                if (UString.stringExists(configurationSelectionURL) && MConfigurationSelectionScreen.instance().isModalEnabled(mCtx)){
                                    listener.onMultiConfiguration(configurationSelectionURL);
                                } else {
                                    // A stored override wins; only when that key returns null is
                                    // the assets URL used, with null becoming an empty string,
                                    // e.g. no override and no assets URL stores "", so
                                    // getRemoteFile later downloads nothing.
                                    String remote = UPersistent.getString(mCtx, SHARED_PREF_REMOTE_OVERRIDDEN_URL_STRING);
                                    if (remote == null){
                                        remote = (assetsObject.general.remoteConfigURL == null) ? "" : assetsObject.general.remoteConfigURL;
                                    }
                                    // Persisted so that later setup runs know where to download
                                    // from.
                                    UPersistent.setString(mCtx, remote, SHARED_PREF_REMOTE_URL_STRING);
                                    UPersistent.setString(mCtx, (assetsObject.general.contactEmail ==null) ? "" : assetsObject.general.contactEmail, SHARED_PREF_CONTACT_EMAIL_STRING);
                                    UPersistent.setBoolean(mCtx, (assetsObject.general.poweredByMobiLoud ==null) ? false : assetsObject.general.poweredByMobiLoud, SHARED_PREF_POWERED_BY_MOBILOUD);
                                    UPersistent.setBoolean(mCtx, (assetsObject.navigation != null &&
                                            assetsObject.navigation.waitForContentToBeLoaded != null) ?
                                            assetsObject.navigation.waitForContentToBeLoaded : false, SHARED_PREF_WAIT_FOR_CONTENT);
                                    // In listener mode the parsed assets config is not installed
                                    // as the AppConfig instance; only the preferences above
                                    // change.
                                    listener.onConfigSingletonSetupSuccess();
                                }
                            } else if (!assetsObject.general.mainPageURL.isEmpty())
                            {
                            onJsonParsedSuccessfully(assetsObject);
                            Log.d(TAG, "AppConfig loaded from ASSETS FILE");
                        } else {
                            // Without a main page URL the setup fails instead of waiting forever.
                            onGetFromAssetsFileFailed(config);
                        }}
                    }
                    catch (Exception e)
                    {
                        // Any exception here, such as a missing asset, a parse error or a null
                        // field, becomes LOCAL_CONFIG_LOADING_ERROR, sent directly in listener
                        // mode or posted to mCallback otherwise.
                        e.printStackTrace();
                        UDebug.printExceptionStackTrace(e);
                        if (listener != null) {
                            HAnalytics.instance().safeLogException(e);
                            listener.onConfigSingletonSetupFailed(ConfigErrorType.LOCAL_CONFIG_LOADING_ERROR);
                        } else
                        onGetFromAssetsFileFailed(config);
                    }
                }
            }

    }

    /**
     * Get the data from the resources.
     *
     * @param config
     * @deprecated
     */
    @Deprecated
    private void getResourcesData(@Nullable AppConfig config)
    {
        // Builds a default AppConfig, runs validateFields on it, then installs it like any other
        // source.
        if (mCtx != null)
        {
            if (config != null)
                onJsonParsedSuccessfully(config);
            else
            {
                AppConfig c = new AppConfig();
                c.validateFields();
                onJsonParsedSuccessfully(c);
                Log.d(TAG, "AppConfig loaded from RESOURCES");
            }
        }
    }

    /**
     * Get the data from the hard coded content.
     *
     * @param config
     */
    private void getHardcodedData(@Nullable AppConfig config)
    {

        // Assets loading without a listener, so the config is installed and mCallback is notified
        // on the UI thread.
        getAssetsFile(config, null);

    }

    /**
     * Callback triggered when get remote from url failed.
     *
     * @param config
     * @deprecated
     */
    @Deprecated
    private void onGetFromRemoteUrlFailed(@Nullable AppConfig config)
    {
        // A supplied config is installed at once; otherwise the cache is tried, and with no cache
        // the failure is UNDEFINED.
        if (config != null)
            getHardcodedData(config);
        else
        {
            File file = getCachedFilePath(mCtx);
            if (file != null && file.exists())
                getCachedRemoteFile(file, config);
            else
                if (mCallback != null) {
                    mCallback.onConfigSingletonSetupFailed(ConfigErrorType.UNDEFINED);
                }
        }
    }

    /**
     * Callback triggered when get from cached path failed.
     *
     * @param config
     */
    private void onGetFromCachedPathFailed(@Nullable AppConfig config)
    {
        // Deleting the unreadable cache keeps the next setup from parsing it again; after the
        // failure is posted, the download's result is reported only when mWaitForRemoteToLoad is
        // true.
        removeCachedFile(mCtx);
        ((Activity)mCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null)
                {
                    mCallback.onConfigSingletonSetupFailed(ConfigErrorType.CACHED_CONFIG_LOADING_ERROR);
                }
            }
        });
        getRemoteFile();
    }

    /**
     * Callback triggered when get from assets file failed.
     *
     * @param config
     */
    private void onGetFromAssetsFileFailed(@Nullable AppConfig config)
    {
        // With a null context the failure is not reported to anyone.
        if (mCtx != null)
        {
            ((Activity)mCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        HAnalytics.instance().safeLogException(new Exception("onGetFromAssetsFileFailed()"));
                        mCallback.onConfigSingletonSetupFailed(ConfigErrorType.LOCAL_CONFIG_LOADING_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Callback triggered when json got parsed successfully.
     *
     * @param config
     */
    private void onJsonParsedSuccessfully(AppConfig config)
    {
        // Set the object to the field of the class so you can use it where you need
        AppConfig.setInstance(config);
        // The instance is installed before this check, so a listener reading it in
        // onConfigSingletonSetupSuccess sees the new config; with a null context it is installed
        // but no one is told.
        if (mCtx != null)
        {
            ((Activity)mCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null)
                    {
                        mCallback.onConfigSingletonSetupSuccess();
                    }
                }
            });
        }
    }

    /***********************************************************************
     * Inner Classes
     ***********************************************************************/

    public enum ConfigErrorType
    {
        // Priority 1
        WRONG_APP_KEY(IllegalArgumentException.class, RuntimeException.class, JSONException.class),

        // Priority 2
        CONFIG_PARSING_ERROR(JsonSyntaxException.class),

        // Priority 3
        LOCAL_CONFIG_LOADING_ERROR(RuntimeException.class),

        // Priority 4
        CACHED_CONFIG_LOADING_ERROR(RuntimeException.class),

        // Priority 5
        NO_INTERNET_CONNECTION(UnknownHostException.class),

        // Default
        UNDEFINED(VolleyError.class);

        /**
         * Lookup compares classes exactly in declaration order, so RuntimeException always matches
         * WRONG_APP_KEY first and a subclass such as SocketTimeoutException falls through to
         * UNDEFINED.
         */
        private Class<? extends Throwable>[] associatedExceptionClass;

        @SuppressWarnings("unckecked")
        ConfigErrorType(Class<? extends Throwable>... cls)
        {
            // At least one class is required because createAssociatedException reads index 0.
            if (cls.length == 0)
                throw new IllegalArgumentException("Must not be empty");

            associatedExceptionClass = cls;
        }

        public static ConfigErrorType getAssociatedConfigErrorType(Class<? extends Throwable> cls)
        {
            // The first constant listing the exact class wins; with no match UNDEFINED is
            // returned.
            for (ConfigErrorType v : values())
                if (Arrays.asList(v.getAssociatedExceptionClasses()).contains(cls))
                    return v;
            return UNDEFINED;
        }

        public boolean isSevere()
        {
            // True for every constant except LOCAL_CONFIG_LOADING_ERROR and
            // NO_INTERNET_CONNECTION; e.g. CACHED_CONFIG_LOADING_ERROR is severe.
            return getSevereExceptions().contains(this);
        }

        public Class<? extends Throwable>[] getAssociatedExceptionClasses()
        {
            return associatedExceptionClass;
        }

        /**
         * Builds the first listed class through its String constructor, e.g. WRONG_APP_KEY gives
         * an IllegalArgumentException with the message; any reflection failure returns null.
         */
        public Throwable createAssociatedException(String message)
        {
            try
            {
                Constructor<? extends Throwable> c = associatedExceptionClass[0]
                        .getConstructor(String.class);
                Throwable t = c.newInstance(message);
                return t;
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        private List<ConfigErrorType> getSevereExceptions()
        {
            // A fresh list is built on each call, so callers may change it without affecting the
            // enum.
            List<ConfigErrorType> list = new ArrayList<ConfigErrorType>(Arrays.asList(values()));
            list.removeAll(Arrays.asList(new ConfigErrorType[]{ LOCAL_CONFIG_LOADING_ERROR,
                                                                NO_INTERNET_CONNECTION }));
            return list;
        }
    }
}
