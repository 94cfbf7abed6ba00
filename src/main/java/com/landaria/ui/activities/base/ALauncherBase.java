/*
 * Launcher activity that sets up webview cookies, the persisted user, the login manager, app-rater
 * launch counts and the splash fragment, then waits for the config before opening either the
 * tabbed main screen or a single link screen and finishing itself. The splash fragment reports
 * config loading through onConfigSingletonSetupFinished, and continueFlowHelper holds back
 * continueFlow until every registered startup step is ready; in this class that is only the config
 * step. Launches from a push notification use the persisted main-page-opened flag to choose
 * between opening the main page, opening the push URL, or simply finishing.
 */
package com.landaria.ui.activities.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.landaria.R;
import com.landaria.apprater.HAppRater;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.global.App;
import com.landaria.helpers.HContinueFlow;
import com.landaria.helpers.HGeneralActions;
import com.landaria.helpers.HPush;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.push.MainPageOpened;
import com.landaria.push.NotificationCommon;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UString;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.WebviewSetup;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.cookies.WebkitCookieManagerProxy;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;

import java.net.CookieHandler;

/**
 * <h1>Launcher Activity.</h1>
 * <p>
 *     <ol>
 *         <li>Hosts the @FSplashscreen fragment.</li>
 *         <li>Does the cookies, webview and user setup needed on launch.</li>
 *         <li>Once the config is loaded, opens the main screen (tabs) or a link screen.</li>
 *     </ol>
 * </p>
 */
public abstract class ALauncherBase extends ABase
    implements ISplashscreenCommunicator, IMainCommunicator {

    /**
     * Log tag, used when the splash fragment transaction throws.
     */
    private static final String TAG = UString.makeTag(ALauncherBase.class);

    /**
     * Null until init() calls showSplashscreen from onCreate; onNewIntent dereferences it without
     * a null check, so it relies on onCreate having run first.
     */
    private FSplashscreen mFrag;
    /**
     * showSplashscreen registers the config step here and onConfigSingletonSetupFinished marks it
     * ready; continueFlow runs only once all registered steps are ready.
     */
    private HContinueFlow continueFlowHelper = new HContinueFlow();

    // Intent extra that overrides the remote configuration URL
    private final String BUNDLE_APPETIZE_REMOTE_URL = "Remote_Configuration_URL";
    /**
     * Static, so it outlives this activity; it is written only when the launch intent carries the
     * extra and is never cleared here, so a value from an earlier launch in the same process stays
     * in effect.
     */
    public static String APPETIZE_REMOTE_URL_OVERRIDE;
    // Intent extra that sets the base address of the configuration server
    private final String BUNDLE_CONFIGURATION_SERVER_URL = "Configuration_Server_URL";
    /**
     * Same lifetime rule as the override above: set only from the extra, never reset in this
     * class.
     */
    public static String CONFIGURATION_SERVER_URL_OVERRIDE;


    // Android specific lifecycle methods

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a_launcher);
        // Both overrides are read before init() creates the splash fragment, so they are already
        // in place when the fragment starts work.
        if (getIntent().hasExtra(BUNDLE_APPETIZE_REMOTE_URL)) {
            APPETIZE_REMOTE_URL_OVERRIDE = getIntent().getStringExtra(BUNDLE_APPETIZE_REMOTE_URL);
        }
        if (getIntent().hasExtra(BUNDLE_CONFIGURATION_SERVER_URL)) {
            CONFIGURATION_SERVER_URL_OVERRIDE = getIntent().getStringExtra(BUNDLE_CONFIGURATION_SERVER_URL);
        }
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the fragment's config-unavailable view is showing, pausing runs the parent's back
        // handling directly, skipping this class's configuration-modal check.
        if (mFrag != null && mFrag.isConfigUnavailableVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces the stored one so that continueFlow, which reads getIntent(),
        // sees the new extras (for example a new push) after the config reloads.
        setIntent(intent);
        mFrag.loadConfig();
    }

    @Override
    public void onBackPressed() {
        /* Let the configuration selection modal handle back press first, otherwise - default functionality */
        if (! configurationSelectionScreenModal.onBackPressed(this)) {
            super.onBackPressed();
        }
    }


    // Interfaces

    @Override
    public boolean canLoadSingleton() {
        return true;
    }

    @Override
    public void onConfigSingletonSetupFinished(boolean success) {

        // On failure nothing is marked ready, so continueFlow is not called and the screen stays
        // on the splash.
        if (success) {
            continueFlowHelper.setReadyInitialization(HContinueFlow.ContinueInitialization.CONFIG_CONTINUE, null);
            if (continueFlowHelper.isAllInitializationsReady()) {
                continueFlow();
            }
        }
    }

    @Override
    public void onMultiConfiguration(String configURL) {
        configurationSelectionScreenModal.showModal(configURL);
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // Inverted flag: external browser opening is allowed only when the config does not open
        // external links inside the app.
        return !AppConfig.instance().navigation.openExternalLinksInApp;
    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus availabilityStatus) { /* do nothing*/}

    // -- ISplashscreenCommunicator

    @Override
    public void onSplashscreenFlowFinished() {
    }

    @Override
    public void onConfigurationSelected(final String name) {
        configurationSelectionScreenModal.hideModal();
        HGeneralActions.onConfigurationSelected(this, name);
    }

    @Override
    public void onConfirmButtonClicked() {
    }


    // -- Custom functions

    protected void continueFlow() {
        if (getIntent().hasExtra(HPush.EXTRA_FROM_NOTIFICATION)) {
            // Read before openMainPage sets the flag, so the check below uses the state from
            // before this launch.
            boolean mainPageOpened = MainPageOpened.isOpened(getApplicationContext());
            if (! mainPageOpened) {
                openMainPage(getIntent());
            }
            // A new main screen with tabs opens the push's url itself, from its intent; an open one
            // is handed the push, with or without url
            boolean tabsExist = AppConfig.instance().tab.items.size() != 0;
            // Trace: push with URL, main page not opened, tabs exist: openMainPage already started
            // AMain with the push extras, so this falls to finish(). With no tabs, a second link
            // screen opens for the push URL. Push without URL opens only when the main page was
            // already open and tabs exist.
            if (getIntent().hasExtra(NotificationCommon.PARAM_URL) ? mainPageOpened || !tabsExist : mainPageOpened && tabsExist) {
                openUrl(getIntent(), getIntent().getStringExtra(NotificationCommon.PARAM_URL));
            } else {
                finish();
            }
        } else {
            openMainPage(getIntent());
        }
    }

    private void openMainPage(Intent intent){
        String mainPageUrl = AppConfig.instance().general.mainPageURL;
        // The main page URL is only put on the intent for link screens; AMain receives just the
        // copied extras.
        openUrl(intent, mainPageUrl);
        // Marked after the screen is started, so later push launches skip reopening the main page.
        MainPageOpened.opened(getApplicationContext());
    }

    private void openUrl(Intent intent, String url) {
        // Tab count picks the target: any configured tab means AMain, none means a single ALink
        // screen.
        boolean tabsExist = AppConfig.instance().tab.items.size() != 0;

        Intent intent2 = tabsExist ?
            new Intent(this, AMain.class) :
            new Intent(this, ALink.class);

        if (intent != null) {
            // Copies every extra of the launch intent, push extras included, so the target screen
            // can act on them.
            intent2.putExtras(intent);
        }
        if (! tabsExist) {
            // The link screen needs the URL and navigation type; sharing is suppressed on its
            // first page.
            intent2.putExtra(ALinksBase.BUNDLE_URL, url);
            intent2.putExtra(ALinksBase.BUNDLE_TYPE, TUrlNavigation.INTERNAL);
            intent2.putExtra(ALinksBase.BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST, true);
        }

        // No-animation flag plus overridePendingTransition(0, 0) after finish() makes the switch
        // from splash to content show no transition.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent2);
        finish();
        overridePendingTransition(0, 0);
        App.timings.addSplit("content screen (with or without tabs) is opened ");
    }


    // Init

    private void init() {
        // Cookie support comes first in init(), so it is in place before the user sync and login
        // setup that follow.
        enableWebviewCookiesSupport();
        syncHUser();        // Synchronize the in-memory user with the persist storage
        MLogin.instance().initialize(this);
        // The status bar stays hidden while the splash is shown.
        super.setStatusBarVisibility(false);
        updateAppRaterLaunches();
        showSplashscreen();
    }


    private void enableWebviewCookiesSupport() {
        HCookies.enable(getApplicationContext());
        // Makes the proxy the process-wide default handler for java.net URL connections.
        CookieHandler.setDefault(WebkitCookieManagerProxy.instance());
        App.timings.addSplit("Webview cookies preparations ");
    }

    private void syncHUser() {
        WebviewSetup.setupRightOnLaunch(this);
        HUser.instance().syncWithPersist(this);
    }

    private void showSplashscreen() {
        mFrag = new FSplashscreen();

        // The flow continues only after the config is ready
        continueFlowHelper.addInitialization(HContinueFlow.ContinueInitialization.CONFIG_CONTINUE);

        try {
            getFragmentManager().beginTransaction().replace(R.id.a_launcher_frag_container, mFrag).commit();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
        App.timings.addSplit("splash screen is shown ");
    }

    private void updateAppRaterLaunches() {
        HAppRater appRaterMgr = new HAppRater(this);
        // Counts this start as a fresh launch for the app-rating helper.
        appRaterMgr.onFreshLaunch();
        App.timings.addSplit("App rating updates launches count ");
    }

    // Overrides / implementations

    protected boolean shouldCheckLogin() { return false; }

    @Override
    protected boolean supportsLoginModal() {
        // The launcher shows neither the login nor the welcome modal; only the configuration
        // selection modal is enabled, which onMultiConfiguration, onConfigurationSelected and
        // onBackPressed use.
        return false;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return false;
    }

    @Override
    protected boolean supportsConfigurationSelectionScreenModal() {
        return true;
    }


    // Unused stubs

    @Override public boolean loadingUrl(String url, TUrlNavigation type, Fragment fragment) { return false; }
    /**
     * These callbacks refuse or ignore all URL loading and page events, because the launcher hosts
     * no web content of its own.
     */
    @Override public boolean canLoadUrl(String url, TUrlNavigation type, Fragment fragment) { return false; }
    @Override public void onPageStartedLoading(ISlideWebView view, String url, Fragment fragment) {}
    @Override public void onPageFinishedLoading(ISlideWebView view, String url, Fragment fragment) {}
    @Override public void onHTMLObtained(ISlideWebView view, String html, Fragment fragment) {}
    @Override public void onReceivedError(ISlideWebView view, int errorCode, String description, String failingUrl, Fragment fragment) {}
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override public void onPageCommitVisible(ISlideWebView view, String url, Fragment fragment) {}
    @Override public void onWebViewStoppedScrolling() {}
    @Override public void onWebViewVerticalScrolled(int dy) {}
    @Override public void bringToForeground() {}
    @Override public void sendToBackground() {}
    @Override public boolean isShareUndergoing() { return false; }
    @Override public void onShareStarted(String s) {}
    @Override public void onShareFinished(boolean b) {}
    // The configuration selection page's links go through the same URL handling as other pages.
    @Override public UrlNavigation getUrlNav() { return new UrlNavigation(this); }
    @Override public boolean isUrlInAnotherTab(String s) { return false; }
    /**
     * Returns null for every tab type.
     */
    @Override public String getUrlForTabType(TTabItems tTabItems) { return null; }
    @Override public boolean canDisplayProgressBar() { return false; }
    @Override public void onProgressBarFinished() {}
    @Override public void onToggleFullScreen(boolean b) {}
    @Override public void onTabContentProgress(FTabBase fTabBase, String s, ConfTabItem confTabItem, int i) {}
    @Override public void onPageChanged(String s, String s1) {}
    @Override public boolean isLoginModalShowing() { return false; }
    @Override public void openUrlFromPush(String s) {}
    @Override public void onFullscreenToggled(boolean b) {}
    /**
     * No file downloader exists on this screen, so callers receive null.
     */
    @Override public FileDownloader getFileDownloader() { return null; }
}
