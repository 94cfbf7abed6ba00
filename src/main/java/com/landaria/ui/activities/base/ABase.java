/*
 * Common base for the app's activities. On creation it hides the title bar, may clear the WebView
 * cache, attaches an app rater and a per-activity login state tracker, and styles the status bar
 * and window from AppConfig. While started, it observes MLogin if connect is enabled. Both MLogin
 * notifications and each resume feed the tracker, which reports changes through
 * onLoginStateChanged. That callback updates the login modal, informs MLogin and shows a loader
 * that a timer hides four seconds later. setContentView builds the login, welcome and
 * configuration-selection modals, each gated by a subclass opt-in, and restoring saved state
 * restarts the app at ALauncher.
 */
package com.landaria.ui.activities.base;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.apprater.HAppRater;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.configuration_selection_screen.HConfigurationSelectionScreen;
import com.landaria.configuration_selection_screen.IConfigurationSelectionScreen;
import com.landaria.global.BaseHandler;
import com.landaria.loginregister.HLoginModal;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginModal;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.customviews.SlidingMessageBanner;
import com.landaria.utils.UDebug;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UScreen;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.landaria.welcome_screen.HWelcomeScreen;
import com.landaria.welcome_screen.IWelcomeScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class ABase extends FragmentActivity implements Observer, ILoginStateChanged {

    ///////////////////////////////////////////////////////////////////////////
    // region Member variables
    ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = UString.makeTag(ABase.class);

    protected BaseHandler handler;

    @NonNull
    public static String CONFIG_URL = "";

    protected ILoginModal loginModal;
    protected IWelcomeScreen welcomeScreenModal;
    protected IConfigurationSelectionScreen configurationSelectionScreenModal;
	private SlidingMessageBanner sliding_msg_banner;

    // The HLoginState detects state changes on the current and subsequently running activities
    protected HLoginState loginStateHandler;

    /**
     * Created in onCreate and sent the resume, pause and destroy events. Each use is guarded by a
     * null check.
     */
    private HAppRater mAppRater;
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Activity Events
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UScreen.removeTitleBar(this);

        // Clear the WebView cache when caching is on and the network is available
        if (AppConfig.instance().general.isCached && UNetwork.isNetworkAvailable(getApplicationContext())){
            // clearCache(true) also removes disk files, and the WebView cache is shared across the
            // app. So one temporary WebView is enough to empty it for all of them.
            WebView wv = new WebView(this);
            wv.clearCache(true);
        }
        // register app rater into Activity life cycle
        mAppRater = new HAppRater(this);

        // Initialize login state handler per activity
        loginStateHandler = new HLoginState(HUser.instance().isLoggedIn());

        // Set the status bar colour, and set the text colour accordingly
        setStatusBarColor(AppConfig.instance().styling.statusBarColor);
        // Precondition: statusBarColor must be a string that Color.parseColor accepts, as nothing
        // here catches its exception. The light-colour test is repeated so that the dark-text
        // theme is set on every API level, not only on Lollipop and up, where setStatusBarColor
        // has already set it.
        if (isColorLight(Color.parseColor(AppConfig.instance().styling.statusBarColor))) {
            setTheme(R.style.StatusBarTextDark);
        }

        // set the background color of the base window
        setWindowBackground(AppConfig.instance().styling.viewBackgroundColor);

    }

    // keep list of reference of forgoing fragments
    private List<WeakReference<Fragment>> fragList = new ArrayList<>();

    // overide method to keep list of reference of forgoing fragments
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only weak references are held, so detached fragments can still be collected.
        // getActiveFragments skips references that have been cleared.
        fragList.add(new WeakReference<Fragment>(fragment));
    }

    // overide method for permission requests
    @Override
    @TargetApi (Build.VERSION_CODES.M)
    public void onRequestPermissionsResult (int requestCode,
                                            @NonNull String permissions[],
                                            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // iterate over active fragment and handle permission request
        List<Fragment> frags = getActiveFragments();
        // Every visible, still-referenced fragment receives the same request code and results, so
        // each fragment must check the code to see whether the request was its own.
        for ( Fragment frag : frags ) {
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }


    @SuppressWarnings("deprecation")
    public String getUrlFromDeepLinking () {
        // the cached config file is deleted, in case it was invalidated
        MConfigSingleton.removeCachedFile(ABase.this);

        // Precondition: the launching intent must carry a data URI.
        String deepLinkingStringWithParameters = getIntent().getData().toString();
        String deepLinkingString;

        if (deepLinkingStringWithParameters.contains("&")){
            deepLinkingString = deepLinkingStringWithParameters.substring(0, deepLinkingStringWithParameters.lastIndexOf("&"));
        }

        else if (getIntent().getData().getQuery() != null) {
            deepLinkingString = deepLinkingStringWithParameters;
        }
        else {
            deepLinkingString = getIntent().getData().getScheme()
                    + "://" + getIntent().getData().getAuthority() + getIntent().getData().getPath();
        }
        return deepLinkingString;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The modals are rebuilt on every setContentView call, after the layout is in place, and
        // each initializer receives its subclass opt-in flag.
        loginModal = HLoginModal.initialize(this, supportsLoginModal());
        welcomeScreenModal = HWelcomeScreen.initialize(this, supportsWelcomeScreenModal());
        configurationSelectionScreenModal =
                HConfigurationSelectionScreen.initialize(this, supportsConfigurationSelectionScreenModal());
    }

    @Override
    protected void onStart() {
        // Observing is paired with the removal in onStop, so only started activities hear MLogin
        // changes. A change missed while stopped is caught up in onResume through
        // handleStateChangeWithHUserIfNecessary.
        super.onStart();

        // Only observe if connect is enabled
        if (MLogin.instance().isConnectEnabled())
            MLogin.instance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAppRater != null) {
            mAppRater.onResume();
        }

        if (loginStateHandler != null) {

            // Call onLoginStateChanged on current activity if loggedIn value has changed
            loginStateHandler.handleStateChangeWithHUserIfNecessary(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAppRater != null) {
            mAppRater.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only observe if connect is enabled
        if (MLogin.instance().isConnectEnabled())
            MLogin.instance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppRater!= null) {
            mAppRater.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Unless exitAppWithBackButton is set, the back key does nothing at this level.
        if (AppConfig.instance().navigation.exitAppWithBackButton) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fixed entry is written before the framework saves its own state, so the saved bundle
        // always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        UDebug.isDebuggable();

        // Restart the app from the launcher
        Intent intent = new Intent(this, ALauncher.class);
        // NEW_TASK with CLEAR_TASK empties the current task before ALauncher starts, so the
        // launcher ends up alone in a fresh task, and this restored activity then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Login
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void update(Observable observable, Object data) {
        // Only Boolean notifications from MLogin are acted on. Any other payload, including null,
        // is ignored, as is any notification that arrives while loginStateHandler is unset.
        if (observable instanceof MLogin) {
            if (data instanceof Boolean) {
                if (loginStateHandler != null) {
                    loginStateHandler.handleStateChangeIfNecessary(this, (boolean)data, this);
                }
            }
        }
    }

    /**
     * Called once the login state has changed.
     *
     * @param isLoggedIn is true | false
     */
    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        // Requires setContentView to have run, since loginModal is only assigned there.
        loginModal.onLoginStateChanged(isLoggedIn);

        MLogin.instance().onLoginStateChanged(this, isLoggedIn);

        // Show loader, hidden again after a timeout
        try {
            // Any exception from showing the loader or scheduling its hide is printed and does not
            // stop the log line below.
            showLoader();
            if (mLoaderTimeoutHandler != null) {
                // Each state change posts another delayed hide without removing earlier ones. For
                // example, two changes 1000 ms apart schedule hides at 4000 ms and 5000 ms after
                // the first.
                mLoaderTimeoutHandler.postDelayed(mLoaderTimeoutRunnable, LOADER_TIMEOUT_MS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UDebug.log("Login state changed to [" + isLoggedIn + "]");
    }
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Miscellaneous
    ///////////////////////////////////////////////////////////////////////////
    private final int LOADER_TIMEOUT_MS = 4000;
    /**
     * Built during field initialization, so the Handler binds to the looper of the thread that
     * constructs the activity.
     */
    private Handler mLoaderTimeoutHandler = new Handler();
    private Runnable mLoaderTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                hideLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private MaterialDialog mLoader;

    protected void showLoader() {
        // A new dialog is built only when there is none or the last one was cancelled. Repeated
        // calls while one is showing keep that dialog.
        if (mLoader == null || mLoader.isCancelled())
            mLoader = new MaterialDialog.Builder(ABase.this)
                    .progress(true, 0)
                    .content(getString(R.string.dialog_loading))
                    .cancelable(false)
                    .show();
    }
    protected void hideLoader() {
        // Pairs with showLoader: a dialog that is already cancelled is left alone here, and the
        // next showLoader call builds a new one.
        if (mLoader != null && !mLoader.isCancelled())
            mLoader.cancel();
    }

    /**
     * @return false if the ML plugin is available, true otherwise
     */
    protected boolean shouldCheckLogin() {
        return !AppConfig.instance().general.isMlPluginAvailable;
    }

    public void checkNetworkConnectivity() {
        // The banner is looked up on every call, so this only works after a layout containing
        // R.id.message_banner is set. Without that view, the method does nothing.
        sliding_msg_banner = (SlidingMessageBanner) findViewById(R.id.message_banner);

        if( sliding_msg_banner != null ){
            if( !UNetwork.isNetworkAvailable(this) ){
                sliding_msg_banner.showNoNetworkMessage();
            }else{
                sliding_msg_banner.hide();
            }
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // region Status Bar | Font Color
    ///////////////////////////////////////////////////////////////////////////

    protected void setStatusBarColor(int color) {

        // Below Lollipop this method changes nothing. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is only
        // honoured from API 23, so on API 21 and 22 only the theme switch applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            if (isColorLight(color)) {
                setTheme(R.style.StatusBarTextDark);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            } else {
                setTheme(R.style.StatusBarTextLight);
                // Passing 0 clears every system UI visibility flag on the decor view, not only the
                // light-status-bar flag.
                window.getDecorView().setSystemUiVisibility(0);

            }

        }
    }

    protected void setStatusBarColor(@Nullable String hexColor) {
        // A null or empty string leaves the status bar unchanged. An unparseable string such as
        // '#12' is logged and also leaves it unchanged.
        if (UString.stringExists(hexColor)) {
            try {
                setStatusBarColor(Color.parseColor(hexColor));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Could not parse status bar hex color: " + hexColor + "  " + e.getMessage());
                UDebug.printExceptionStackTrace(e);
            }
        }
    }

    /**
     * set the background color of the main app window
     * @param hexColor String with the hex color
     */
    protected void setWindowBackground(String hexColor) {
        if (UString.stringExists(hexColor)) {
            // parseAndSetBackgroundColor reports failure only through its boolean, and that
            // failure is only logged here.
            if (!UViews.parseAndSetBackgroundColor(getWindow().getDecorView(), hexColor)) {
                Log.e(TAG, "Unable to set the window background :: ");
            }
        }
    }

    // endregion

    protected boolean showRaterDialogIfPossible()
    {
        if(mAppRater != null) {
            return mAppRater.showDialogIfPossible();
        }

        return false;
    }

    protected void setStatusBarVisibility(boolean visible) {


        // If want to remove status and action bar
        if (!visible) {
            UScreen.removeNotificationBar(this);

        }

        // If want to show status and action bar after hiding them
        else {
            UScreen.reEnableNotificationBar(this);
        }
    }
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Methods implemented by subclasses
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Base activities are opt-in for Login Modal, Welcome Screen, Config Selection Screen.
     */
    protected abstract boolean supportsLoginModal();
    protected abstract boolean supportsWelcomeScreenModal();
    protected abstract boolean supportsConfigurationSelectionScreenModal();
    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Private Static Helper Methods
    ///////////////////////////////////////////////////////////////////////////

    private boolean isColorLight(int color) {
        // Perceived brightness weights red, green and blue by 0.299, 0.587 and 0.114, which sum to
        // 1. For #808080 (128 in each channel), darkness is 1 − 128/255 ≈ 0.498, which is below
        // 0.5, so mid grey counts as light.
        double darkness = 1 - ( 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return darkness < 0.5;
        // It's a light color
    }

    private List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<>();
        // Cleared references and fragments that are not visible are left out, and a new list is
        // returned on each call.
        for(WeakReference<Fragment> ref : fragList) {
            Fragment f = ref.get();
            if(f != null && f.isVisible()) {
                ret.add(f);
            }
        }
        return ret;
    }

}
