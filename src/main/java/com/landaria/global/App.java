/*
 * Application subclass that keeps a static reference to itself. At startup it clears the
 * main-page-opened state, initializes Realm and starts the push library with its defaults. Each
 * step is recorded in a TimingLogger that is shared with the helper classes. It also moves the
 * app's cache directory into a folder under the storage path from UFile.
 */
package com.landaria.global;

import android.support.multidex.MultiDexApplication;
import android.util.TimingLogger;

import com.landaria.helpers.HLibrariesWithPrivateData;
import com.landaria.push.MainPageOpened;
import com.landaria.ws.utils.UFile;

import io.realm.Realm;

import java.io.File;

public class App extends MultiDexApplication {
    private static App instance;

    public static App get() {
        return instance;
    }

    /**
     * Splits are added here and in the helper classes; they are printed only when dumpToLog is
     * called.
     */
    public static TimingLogger timings = new TimingLogger("TIMING", "TIMING");


    @Override
    public void onCreate() {
        super.onCreate();

        timings.addSplit("firstMethod");

        // The instance is set before the later steps, so code they call can already use App.get().
        instance = this;

        MainPageOpened.clear(getApplicationContext());

        // Realm.init must run before any Realm.getInstance call, such as the one in
        // HPush.clearAllPushItemsInDb.
        Realm.init(this);
        timings.addSplit("Realm.init()");


        HLibrariesWithPrivateData.setDefaultValues(App.this);
        timings.addSplit("OneSignal: initialization, disable authorize and notification tags asynchronously ");
    }

    @Override
    public File getCacheDir() {
        // Anything that asks the app for its cache directory gets this folder, including web view
        // caches.
        File cacheDir = new File(UFile.getStorage(getApplicationContext()) + File.separator + "webviewCacheGLOBAL");
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                // If the folder cannot be created, the system cache directory is used instead, so
                // the result is never a missing folder.
                return super.getCacheDir();
            }
        }
        return cacheDir;
    }
}
