/*
 * Drives the app's main tabbed screen from launch to ready state. Startup has two phases: onCreate
 * shows a splash fragment, and when that fragment reports its view is created,
 * continueSplashScreenCreate either probes the remote server for a login header or goes straight
 * to continueInit. continueInit fills a Checklist with tab URLs, tab icons and the preloading key,
 * builds the tabs and may finish at once. Otherwise tab and icon progress, recorded in the
 * checklist and shown on the splash, leads to onInitialLoadingFinished, which removes the splash,
 * shows login or welcome modals, handles a push intent and loads remaining tabs. Later, web and
 * tab callbacks go to the login modal, tab bar or a separate ALink screen. The checklist, splash
 * fragment, tab array and the static isFirstPreloading flag are shared across these steps.
 */
package com.landaria.ui.activities.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.onesignal.OneSignal;
import com.landaria.BuildConfig;
import com.landaria.R;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.IChecklistListener;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.global.App;
import com.landaria.global.BaseHandler;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.HGeneralActions;
import com.landaria.helpers.HLibrariesWithPrivateData;
import com.landaria.helpers.HPush;
import com.landaria.loginregister.HLoginModal;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.preloading.FPreloadingWebview;
import com.landaria.push.NotificationCommon;
import com.landaria.redirect.IRedirect;
import com.landaria.redirect.TRedirect;
import com.landaria.redirect.TRedirectKey;
import com.landaria.share.HShare;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.fragments.FAlertsPushes;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.HTabs;
import com.landaria.ui.tabbar.ITabBarListener;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.utils.UViews;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.welcome_screen.MWelcomeScreen;
import com.landaria.ws.utils.UPersistent;
import com.squareup.picasso.Target;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Abstract base for the main screen that implements the communicator interfaces, so the splash,
 * tab bar, tab fragments, redirects and the checklist all report back to this one activity.
 */
public abstract class AMainBase extends ABase implements
        ISplashscreenCommunicator,
        IMainCommunicator,
        ITabBarListener,
        IRedirect,
        ILinkCommunicator,
        ICreateViewFragmentListener,
        IChecklistListener {

// ------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------

    private static final String TAG = UString.makeTag(AMainBase.class);

    /**
     * Message id used to defer splash removal while fragment state is saved; the message goes
     * through handler, which this activity pauses in onPause and resumes in onResume.
     */
    private static final int MSG_COMMIT_FRAGMENT = BaseHandler.getMessageId();
    private final int REMOTE_DOWNLOAD_SUCCESS_SET_FLAG_MS = 3000;

    // tab root activity result
    private static final int ACTIVITY_RESULT_LOGIN_CODE = 8989;

// ------------------------------------------------------------------------
// Member variables
// ------------------------------------------------------------------------

    private UrlNavigation mUrlNav;

    /**
     * Created in init and handed out through getFileDownloader to the fragments that ask for it.
     */
    private FileDownloader mFileDownloader;

    /**
     * Non-null only while a splash fragment is on screen: set in showSplashscreen and cleared in
     * continueReleaseSplashscreen. Progress updates check it for null, so callbacks arriving after
     * release change nothing, and openUrlInNewScreen uses a non-null value to tell that startup
     * has not finished.
     */
    private FSplashscreen mFragSplashscreen;
    /**
     * Indexed by TTabItems.position and sized to the tab bar maximum; a slot stays null when no
     * content was created for that position in setTabContentForTabType.
     */
    private FTabBase[] mTabContents = new FTabBase[HTabs.MAX_TAB_ITEMS_COUNT];

    /**
     * Container of the splash fragment; made visible in showSplashscreen and gone in
     * continueReleaseSplashscreen.
     */
    private FrameLayout frag_container;
    /**
     * Overlay shown while a share is in progress; its visibility is also the answer of
     * isShareUndergoing.
     */
    private View share_overlay;
    /**
     * Posts the delayed hide of the share overlay; onShareFinished removes that post on failure.
     */
    private Handler mShareOverlayHandler = new Handler();

    /**
     * Null until setUpTabs runs, either from continueInit or lazily from openUrlInNewScreen, so
     * most callers check it first.
     */
    @Nullable
    private HTabs mTabs;

    private int TabbarHeight;

    /**
     * Tracks the resources that must load before the splash is dismissed. A new one replaces it
     * after login, and onDestroy sets it to null so late network or image callbacks skip their
     * updates.
     */
    private Checklist mChecklist;

    // Used for making sure downloaded images don't get recycled
    private ArrayList<Target> mTargets;

    /**
     * Pending header request from getLoginDataFromHeaders; kept so onDestroy can cancel it.
     */
    private Call loginDataHeadersCall = null;

    /**
     * Static, so it keeps its value for the life of the process rather than the activity. While it
     * is true and login is required on start without a back button, only the login URL is tracked
     * and tab URLs are not loaded. Any login change, a stored login flag or a logged-in header
     * response sets it to false.
     */
    private static boolean isFirstPreloading = true;

    /**
     * Hides the share overlay when the timeout posted in onShareStarted expires.
     */
    private Runnable mShareOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    };

// ------------------------------------------------------------------------
// Activity overrides
// ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up the share overlay and splash
        // container in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);
        // The handler must exist before init, since releaseSplashscreen may queue a deferred
        // removal through it.
        handler = new BaseHandler(null, null);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the tab bar when the screen comes back, without forcing it fully visible on
        // scroll.
        if(mTabs != null) {
            mTabs.fullyShowTabBarOnScroll(false);
            mTabs.contentViewChanged(true);
        }
        super.showRaterDialogIfPossible();
        // Resumes the message handler paused in onPause, so a deferred splash removal can run
        // again.
        handler.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes the request's onFailure see a cancelled call and skip continueInit on a
        // destroyed activity.
        if (loginDataHeadersCall != null){
            loginDataHeadersCall.cancel();
        }
        // Later checklist or icon callbacks see null and skip their progress updates.
        mChecklist = null;
        // Drops the strong references to pending image targets so the activity no longer holds
        // them.
        if (mTargets != null) {
            mTargets.clear();
            mTargets = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification intent with a URL opens that URL in a new screen; one without a URL jumps
        // to the alerts tab. Unlike the launch path in onInitialLoadingFinished, this path does
        // not check the login settings.
        if(intent.hasExtra(HPush.EXTRA_FROM_NOTIFICATION)) {
            if (intent.hasExtra(NotificationCommon.PARAM_URL)) {
                openUrlFromPush(intent.getStringExtra(NotificationCommon.PARAM_URL));
            } else {
                mTabs.jumpToAlertsTab();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered in a fixed order, stopping at the first handler that consumes it: the
        // welcome modal, a visible login modal (hidden here), the login modal's own back handling,
        // the current tab's content, then the tab bar.
        if (welcomeScreenModal.onBackPressed(this)) {
            return;
        }
        if (loginModal.isShowing()) {
            loginModal.hideModal();
            return;
        }
        if (loginModal.onBackPress()) {
            return;
        }

        // check if webview can go back
        FTabBase fCurTab = null;
        // The current tab is looked up only when the tab bar exists and reports a selected tab.
        if (mTabContents != null && mTabs != null && mTabs.getCurrentSelectedTab() != null) {
            fCurTab = mTabContents[mTabs.getCurrentSelectedTab().position];
        }
        if(fCurTab != null && fCurTab.onBackPress()) {
            return;
        }
        if (mTabs != null && mTabs.onBackPress()) {
            return;
        }

        // some other tab is selected, then let's switch first tab and propagate the event once again
        if (mTabs != null && mTabs.getCurrentSelectedTab() != TTabItems.FIRST) {
            mTabs.jumpToFirstTab();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Triggered to indicate all network resources are available and ready so we can escape
     */
    @Override
    public void onChecklistCompleted() {
        // In this class completion only records a timing split; the splash is dismissed through
        // onProgressBarFinished or directly from continueInit.
        App.timings.addSplit("network If is available ");
    }

    @Override
    public UrlNavigation getUrlNav() {
        return mUrlNav;
    }

    @Override
    public FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    @Override
    public void openUrlFromPush(String url) {
        // Push URLs are sorted into internal or external navigation by UrlNavigation before
        // opening in a new screen.
        TUrlNavigation urlType = UrlNavigation.isInternalUri(Uri.parse(url)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL;
        openUrlInNewScreen(url, urlType);
    }

    @Override
    public void onFullscreenToggled(boolean state) {
        if (mTabs != null) {
            mTabs.onFullscreenToggled(state);
        }
    }

    @Override
    public void onConfirmButtonClicked() {
        // Closing the welcome modal is all the confirm button does here.
        welcomeScreenModal.hideModal();
    }

    @Override
    public void onConfigurationSelected(String newConfig) {
        HGeneralActions.onConfigurationSelected(this, newConfig);
    }

    @Override
    public void onCreateViewFragmentComplete() {
        // The splash fragment's view exists now, which starts the second phase of startup; before
        // this point the splash cannot take progress.
        continueSplashScreenCreate();
    }

    @Override
    public void onProgressBarFinished() {
        // The splash reports that its progress bar has finished, which ends startup.
        onInitialLoadingFinished();
    }

    @Override
    public void onWebViewVerticalScrolled(int delta) {
        if(mTabs != null){
            mTabs.onWebViewVerticalScrolled(delta);
        }
    }

    @Override
    public void onWebViewStoppedScrolling() {
        if(mTabs != null){
            mTabs.onWebViewStoppedScrolling();
        }
    }

    @Override
    public String getUrlForTabType(TTabItems tabType) {
        // Returns an empty string, not null, when tabs are not set up yet.
        return (mTabs != null) ? mTabs.getUrlForTabType(tabType) : "";
    }

// ------------------------------------------------------------------------
// ITabContentListener overrides
// ------------------------------------------------------------------------

    @Override
    public void onTabContentProgress(FTabBase fTab, String requesting, ConfTabItem jsonTabItem, int progress) {
        // A tab reports load progress for a URL. When the tab has a URL pattern and the requested
        // URL matches it, progress is stored under the tab's configured URL, the key added in
        // addWebsitesToChecklist; otherwise it counts only if the requested URL is itself a
        // checklist key. For example, a tab configured for a home URL that redirects to a matching
        // variant still advances the home entry. Each Checklist.set result is passed to the splash
        // as its progress.
        UDebug.log("onTabcontentProgress :: " + progress + " | " + requesting);

        // Progress is recorded only during startup, while both the checklist and the splash exist,
        // and only for a non-empty URL.
        if (mChecklist != null && mFragSplashscreen != null && UString.stringExists(requesting)) {
            // if regex url is available check if it matches
            if (!jsonTabItem.urlRegexPattern.pattern().isEmpty() && jsonTabItem.urlRegexPattern.matcher(requesting).matches()) {
                // it's the website we have started our checklist with
                mFragSplashscreen.setProgress(mChecklist.set(jsonTabItem.url, TChecklistState.PROCESSING, progress));
            } else if (mChecklist.contains(requesting)) {
                mFragSplashscreen.setProgress(mChecklist.set(requesting, TChecklistState.PROCESSING, progress));
            }
        }
    }

    @Override
    public void onToggleFullScreen(boolean isFullScreen) {
        // Fullscreen changes reach the tab bar only when the configuration shows the tab menu.
        if (mTabs != null && AppConfig.instance().tab.showTabMenu) {
            onFullscreenToggled(isFullScreen);
        }
    }

// ------------------------------------------------------------------------
// ICreateViewFragmentListener overrides
// ------------------------------------------------------------------------

    @Override
    public void setTabContentForTabType(TTabItems itemType, ConfTabItem config, boolean skipPreloading) {
        // Positions FIRST to FIFTH get a web tab built from their config and ALERTS gets the
        // alerts tab; any other type creates nothing, and nothing is stored or committed.
        if (itemType != null) {
            FTabBase content = null;
            switch (itemType) {
                case FIRST:
                case SECOND:
                case THIRD:
                case FOURTH:
                case FIFTH:
                    content = new FTabWebview(itemType, config);
                    break;
                case ALERTS:
                    content = new FTabAlerts(itemType);
                    break;
                default:
                    break;
            }

            // Loading on init is held back only on the first start when login is enabled, shown on
            // start and has no back button; in that case the login URL is loaded first and tabs
            // follow after login.
            if (content != null) {
                if (!isFirstPreloading
                        || AppConfig.instance().login.showConnectScreenBackBtn
                        || !AppConfig.instance().login.isEnabled
                        || !AppConfig.instance().login.showLoginOnStart) {
                    // all except notifications tab start load url if it is preloaded
                    if ((itemType != TTabItems.ALERTS) && (config.preload || TTabItems.FIRST == itemType)) {
                        // The alerts tab never loads a URL here. Web tabs load on init when marked
                        // preload, and the first tab always does; the remaining web tabs are
                        // loaded later by loadTabsWhichWereNotLoadedPreviously.
                        content.shouldStartUrlLoadingOnInit();
                    }
                }

                // Launch from a push that carries a URL while the stored login flag is true also
                // loads this tab on init, even when the rule above held it back.
                final SharedPreferences prefs = getSharedPreferences(SlideWebviewClient.LOGIN_STATE_PREF, MODE_PRIVATE);
                final Boolean isLoggedIn = prefs.getBoolean(SlideWebviewClient.LOGIN_STATE_BOOLEAN, false);
                if(getIntent().hasExtra(NotificationCommon.PARAM_URL) && isLoggedIn){
                    content.shouldStartUrlLoadingOnInit();
                }
                // Stored before the commit so that tab selection, back handling and getTab find
                // the content right away.
                mTabContents[itemType.position] = content;
                // A commit after the activity has saved its state throws IllegalStateException; it
                // is only logged, so the fragment is not attached although the slot keeps it.
                try {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(itemType.tabContentFrameLayoutId, content)
                            .commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Probably Activity has been destroyed :: " + e.getMessage());
                }
            }
        }
    }

// ------------------------------------------------------------------------
// ITabBarListener overrides
// ------------------------------------------------------------------------

    @Override
    public void onTabSelected(TTabItems itemType) {
        // Every existing tab is told which content is now selected, including the selected tab
        // itself.
        if (mTabContents != null && mTabContents.length > 0) {
            // notify all tabs about the newly selected tab
            FTabBase fCurrentTab = mTabContents[itemType.position];
            for (FTabBase tab : mTabContents) {
                if (tab != null) {
                    tab.onNewTabContentSelected(fCurrentTab);
                }
            }

            // perform corrective action so that content still loads according home url of the tab
            if (fCurrentTab instanceof FWebViewAbstract) {
                // reload tabs whose webview is not on the url of the tab
                for (FTabBase tab : mTabContents) {
                    // Only tabs whose webview reports a URL take part in the corrective reload
                    // below.
                    if (tab != null && tab.getUrlForWebView() != null) {
                        FWebViewAbstract fWebViewAbstract = (FWebViewAbstract) tab;
                        String requesting = fWebViewAbstract.getUrlForTab();
                        String requested = fWebViewAbstract.getUrlForWebView();
                        // we need to reload url of tab when it was not already loaded
                        if (!tab.isTabReloadedStatus() && !UUrl.urlsMatchOnPath(requesting, requested)) {
                            // A tab whose webview has moved off its configured URL path is
                            // reloaded once, and the reloaded flag stops it reloading again on
                            // each later selection. For example, a shop tab left on a cart page is
                            // reloaded on the next tab switch, then left alone while the flag is
                            // set.
                            fWebViewAbstract.startUrlLoading();
                            tab.setTabReloadedStatus(true);
                        }
                        // tab which was once in redirected state gets back to requested url 
                        // set tab reloaded state to false
                        if (tab.isTabReloadedStatus() && UUrl.urlsMatchOnPath(requesting, ((FWebViewAbstract)fCurrentTab).getUrlForTab())) {
                            // The flag is cleared for tabs whose configured URL matches the newly
                            // selected tab's URL on path, typically the selected tab itself, so it
                            // may be reloaded again after a later redirect.
                            tab.setTabReloadedStatus(false);
                        }
                    }
                }

                // The selected tab is checked only when its links stay in the same screen; links
                // that open new screens leave the tab content untouched.
                FWebViewAbstract fWebViewAbstract = (FWebViewAbstract) fCurrentTab;
                String requestingUrl = fWebViewAbstract.getUrlForTab();
                boolean isInternal = UrlNavigation.isInternalUri(Uri.parse(requestingUrl));

                if (!AppConfig.instance().navigation.isOpenLinkInNewScreen(isInternal)) {

                    String requestedUrl = fWebViewAbstract.getUrlForWebView();
                    // Config items are read by the tab's position, so the config order must line
                    // up with TTabItems.position.
                    Pattern urlRegexPattern = AppConfig.instance().tab.items.get(itemType.position).urlRegexPattern;

                    // With a URL pattern configured, the tab reloads only when the webview's URL
                    // fails to match the pattern; without one, it reloads when the path differs
                    // from the tab's URL.
                    if (requestedUrl != null) {
                        // load path is matched to be loaded for a tab from regex
                        if (!urlRegexPattern.pattern().isEmpty()) {
                            if (!urlRegexPattern.matcher(requestedUrl).matches()) {
                                fWebViewAbstract.startUrlLoading();
                            }
                        } else if (!UUrl.urlsMatchOnPath(requestedUrl, requestingUrl)) {
                            fWebViewAbstract.startUrlLoading();
                        }
                    }
                }
            }
        }

        // clear notifications and reload push notifications
        if(itemType.equals(TTabItems.ALERTS)) {
            // Opening the alerts tab clears the shown OneSignal notifications and refreshes the
            // list. The list fragment is found by its simple class name as tag, so it must have
            // been added under that tag.
            OneSignal.clearOneSignalNotifications();
            FAlertsPushes mFragAlertsPushes = (FAlertsPushes) getFragmentManager().findFragmentByTag(FAlertsPushes.class.getSimpleName());
            mFragAlertsPushes.refreshPushList();
        }
    }

    @Override
    public void setStatusBarColorForTab(String statusBarColor) {
        // Applying a tab's status bar color also makes the status bar visible, which init had
        // hidden.
        setStatusBarColor(statusBarColor);
        super.setStatusBarVisibility(true);
    }

    @Override
    public void onTabBarStateChanged(int yState, int posY, int tabsH, int tabBarShadowH, boolean animated) {
        // Tab bar movement is forwarded only to the content of the selected tab.
        mTabContents[mTabs.getCurrentSelectedTab().position].onTabBarStateChanged(yState, posY, tabsH, tabBarShadowH, animated);
    }

    @Override
    public void onTabBarHeightChanged(int height) {
        // add margin bottom to the notification views to show the content above tab buttons
        // if placed on top of each other
        if(height > 0) {
            // Only the first alerts tab found gets the bottom margin, and only when its view
            // exists; a height of zero or below changes nothing.
            for (int j = 0; j < mTabContents.length; j++) {
                if (mTabContents[j] instanceof FTabAlerts) {
                    FTabAlerts fTabAlerts = (FTabAlerts) mTabContents[j];
                    if (fTabAlerts.getView() != null) {
                        fTabAlerts.setContentBottomMargin(height);
                    }
                    break;
                }
            }
        }
    }

// ------------------------------------------------------------------------
// Abstract method stubs
// ------------------------------------------------------------------------

    @Override public void bringToForeground() {}    // do nothing
    /**
     * Both stubs leave moving between foreground and background to the base class.
     */
    @Override public void sendToBackground() {}     // do nothing

// ------------------------------------------------------------------------
// IUrlNavigation overrides
// ------------------------------------------------------------------------

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation navType, Fragment fragment) {
        // handle login scenarios
        if (loginModal.handleCanLoadUrl(url, navType, fragment)) {
            return false;
        }

        boolean isInternal = UrlNavigation.isInternalUri(Uri.parse(url));

        // load specific url in another screen
        if (AppConfig.instance().navigation.isOpenLinkInNewScreen(isInternal)) {
            openUrlInNewScreen(url, navType);
        }
        return false;
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webview, String url, Fragment fragment) {
        // Page start and finish events go to the login modal together with this activity's URL
        // navigation, so it can react to login and logout pages.
        loginModal.onPageStartedLoading(webview, url, getUrlNav(), fragment);
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webview, String url, Fragment fragment) {
        loginModal.onPageFinishedLoading(webview, url, getUrlNav(), fragment);
    }

    @Override
    public void onPageChanged(String tabUrl, String url) {
        // Only page changes belonging to the selected tab's root URL, compared on path and query,
        // change the tab bar state; the state reflects whether the new URL still matches that
        // root.
        if(mTabs != null && mTabs.isInitialized()) {
            String tabRootUrl = getUrlForTabType(mTabs.getCurrentSelectedTab());
            if (UUrl.urlsMatchOnPathAndQuery(tabRootUrl, tabUrl)) {
                // compare with previous main url
                mTabs.changeTabState(UUrl.urlsMatchOnPathAndQuery(tabRootUrl, url, true), tabUrl);
            }
        }
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // external browser is allowed unless external links are configured to open in the app
        return !AppConfig.instance().navigation.openExternalLinksInApp;
    }

    @Override
    public boolean loadingUrl(String url, TUrlNavigation urlNavType, Fragment fragment) {
        // do nothing
        return false;
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        // Null or empty URLs and login URLs never switch tabs; any other URL switches tabs only
        // when the tab bar finds a tab for it.
        if (url == null || url.isEmpty()) {
            return false;
        } else if (MLogin.instance().isLoginUrl(url)) {
            return false;

            // check if this url is from another tab, if yes then let's switch to that particular tab
        } else if (mTabs != null && mTabs.switchToTabWithUrl(url)) {
            return true;
        }
        return false;
    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus status) {
        // do nothing
    }

    @Override
    public void onHTMLObtained(ISlideWebView webview, String html, Fragment fragment) {
        // Page HTML is handed to the login modal, which may inspect it for login state.
        loginModal.onHTMLObtained(webview, html, fragment);
    }

    @Override
    public void onReceivedError(ISlideWebView webView, int errorCode, String description, String failingUrl, Fragment fragment) {
        // Do nothing
    }

    /**
     * Not important here
     */
    @Override public String getHostOfLastInternalLink() { return null; }

// ------------------------------------------------------------------------
// IFShareCallback overrides
// ------------------------------------------------------------------------

    @Override
    public void onShareStarted(String sharedWebsite) {
        // The overlay shows at share start and is hidden by the posted runnable after the share
        // timeout.
        if(share_overlay != null) {
            share_overlay.setVisibility(View.VISIBLE);
            mShareOverlayHandler.postDelayed(mShareOverlayRunnable, HShare.SHARE_OVERLAY_DISPLAY_TIMEOUT_MS);
        }
    }

    @Override
    public void onShareFinished(boolean isSuccessful) {
        // A failed share hides the overlay at once and cancels the pending hide; after a
        // successful share it stays until the timeout runnable runs.
        if(!isSuccessful && mShareOverlayHandler != null) {
            mShareOverlayHandler.removeCallbacks(mShareOverlayRunnable);
            if(share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isShareUndergoing() {
        // A share counts as in progress exactly while its overlay is visible.
        return share_overlay != null && share_overlay.getVisibility() == View.VISIBLE;
    }

// ------------------------------------------------------------------------
// FFooterBrowserUtil overrides
// ------------------------------------------------------------------------

    @Override
    public boolean isLoginModalShowing() {
        return loginModal.isShowing();
    }

// ------------------------------------------------------------------------
// IRedirect overrides
// ------------------------------------------------------------------------

    /**
     * Opens the url of a url redirect in a new screen
     *
     * @param redirect Provided redirect coming from the header/footer/floating action button
     */
    @Override
    public void onRedirectRequired(TRedirect redirect, @Nullable Map<String,String> extra) {
        // Only the URL redirect type is handled. The URL comes from the extras under the URL key,
        // an empty string when the key is absent, and is classified as internal or external before
        // opening in a new screen.
        if (redirect != null) {
            switch (redirect) {
                case URL: {
                    String url = extra.containsKey(TRedirectKey.URL.key) ? extra.get(TRedirectKey.URL.key) : "";
                    // handle url type
                    if (url != null) {
                        TUrlNavigation urlNavType = UrlNavigation.isInternalUri(Uri.parse(url)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL;
                        openUrlInNewScreen(url, urlNavType);
                    }
                    break;
                }
            }
        }
    }

// ------------------------------------------------------------------------
// ILoginStateChanged overrides
// ------------------------------------------------------------------------

    @Override
    public void onLoginStateChanged(final boolean isLoggedIn) {
        // After any login change, later tab creation and loading no longer wait for the first
        // login.
        isFirstPreloading = false;

        // The work is posted to the UI thread because it creates a WebView, and clearCache(true)
        // on it clears the shared WebView cache, disk files included, for the whole app.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clear cache of the webview
                    WebView webView = new WebView(AMainBase.this);
                    webView.clearCache(true);

                // On login a fresh checklist and splash are built, so startup progress runs again
                // for the now-accessible tab URLs. The old splash is released before the new one
                // is shown.
                if (isLoggedIn) {
                    // reset mChecklist
                    mChecklist = new Checklist();
                    mChecklist.setListener(AMainBase.this);

                    // Setup checklist and add the websites
                    addWebsitesToChecklist();

                    // remove splashscreen, if it already exists
                    releaseSplashscreen();

                    // show splashscreen in case it's not already shown
                    showSplashscreen();

                    loginModal.hideModal();

                    // preload tabs etc.
                    for (int i=0; i< mTabContents.length; i++){
                        FTabBase tab = mTabContents[i];
                        // Preloaded web tabs load now, and slot 0 loads regardless of its preload
                        // flag.
                        if ( (tab instanceof  FTabWebview && ((FTabWebview) tab).isTabPreload()) || i == 0) {
                            tab.startUrlLoading();
                        }
                    }

                    // With nothing in the checklist, the splash is dismissed at once; otherwise
                    // dismissal waits for splash progress.
                    if (mChecklist == null || mChecklist.getCount() == 0) {
                        onInitialLoadingFinished();
                    }
                } else {
                    // show loginModal if the user is not logged
                    loginModal.showModal(HLoginModal.MODAL_TYPE_LOGIN, AppConfig.instance().login.loginUrl);
                    HLibrariesWithPrivateData.clearLibraries(AMainBase.this);
                    // start url loading for all tabs
                    for (FTabBase tab : mTabContents) {
                        if (tab instanceof FTabWebview) {
                            tab.startUrlLoading();
                        }
                    }
                }
            }
        });
    }

// ------------------------------------------------------------------------
// Private methods
// ------------------------------------------------------------------------

    private void init() {
        // hide status bar on activity initialization
        super.setStatusBarVisibility(false);

        // Only views, navigation, the downloader, the checklist and the splash are set up here;
        // the rest of startup waits for onCreateViewFragmentComplete.
        share_overlay = findViewById(R.id.share_overlay_content_view);
        frag_container = (FrameLayout)findViewById(R.id.splashscreen_frag_container);

        mUrlNav = new UrlNavigation(this);
        mFileDownloader = new FileDownloader(this);

        // Set up the mChecklist
        mChecklist = new Checklist();
        mChecklist.setListener(this);

        // set up splash screen to initialize cache.
        showSplashscreen();
        App.timings.addSplit("splash screen is shown ");
    }

    private void continueSplashScreenCreate() {
        // The header probe runs only when the plugin flag is set and the network is up; otherwise
        // startup goes straight to continueInit.
        if(AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)){
            getLoginDataFromHeaders(this);
        }else{
            App.timings.addSplit("remote login method. If is not available ");
            continueInit();
        }
    }

    private void continueInit(){
        // a stored isLogin flag skips the first preloading and sets the plugin identifier to "-1"
        Context context = getApplicationContext();
        // A stored login flag means the user was logged in before, so the first-start login hold
        // is skipped.
        if(UPersistent.getBoolean(context, HLoginModal.KEY_IS_LOGIN, false)){
            isFirstPreloading = false;
            HUser.instance().setMlPluginIdentifier(context, SlideWebviewClient.FAKE_ONE_SIGNAL_USER_ID);
        }

        // Online
        if (UNetwork.isNetworkAvailable(AMainBase.this)) {
            // Setup checklist and populate checklist with tabs and remote images
            setupChecklist();
        }

        // Offline
        else {
            // Update the UI do nothing else
            mFragSplashscreen.finishLoadingImmediately();
            App.timings.addSplit("network If is not available ");
        }

        // setup tabs
        if(mTabs == null) {
            setUpTabs();
            App.timings.addSplit("setUpTabs ");
        }

        // Startup ends at once when there is nothing to wait for: no tabs, a single alerts tab, an
        // empty or missing checklist, or a config that does not wait for content. For example, a
        // config with one alerts tab finishes here without waiting for splash progress.
        final ArrayList<ConfTabItem> jsonTabItems = AppConfig.instance().tab.items;

        // as of now mChecklist is only needed for regular tabs
        // we can ignore it otherwise
        boolean soloNotifications = jsonTabItems.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItems.get(0).tabType);
        if (jsonTabItems.size() == 0 || soloNotifications ||
                mChecklist == null || mChecklist.getCount() == 0 ||
                !AppConfig.instance().navigation.waitForContentToBeLoaded) {
            onInitialLoadingFinished();
        }
    }

    private void getLoginDataFromHeaders(Context context) {
        // create a request using application complete url and GET method
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // set request timeout
        httpClientBuilder.readTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);
        // Read and connect timeouts share one value, given in seconds.
        httpClientBuilder.connectTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);

        // A plain GET to the configured server root, with the app's user agent, is used only to
        // read the login identifier header in the response.
        Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get()
                .header("User-Agent", BuildConfig.USER_AGENT_APPEND)
                .build();

        // add cookie at this moment
        OkHttpClient httpClient = httpClientBuilder.cookieJar(new HCookies()).build();
        // The HCookies jar is attached so the request carries the webview's cookies and the server
        // can recognise a session; the call is kept for cancellation in onDestroy.
        loginDataHeadersCall = httpClient.newCall(request);
        // The call runs asynchronously through the Firebase performance wrapper, so both callbacks
        // arrive off the UI thread.
        FirebasePerfOkHttpClient.enqueue(loginDataHeadersCall, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call, from onDestroy, stops here; any other failure continues
                // startup as if there were no header.
                if (!call.isCanceled()) {
                    continueInitOnUiThread();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, final Response response) {
                App.timings.addSplit("remote login method. If is available ");
                // Only the status and headers are read, so the body is released at once.
                response.close();

                // A non-successful status continues startup without changing the login state.
                if (!response.isSuccessful()) {
                    // continue start
                    continueInitOnUiThread();
                } else {
                    // the ml_username header identifies the logged in user
                    String loginOn = response.header(SlideWebviewClient.HEADER_FIELD_ML_IDENTIFIER, null);

                    // The identifier is applied on the UI thread. Both runOnUiThread calls come
                    // from this background callback, so they are queued in order and the login
                    // state is set before continueInit reads it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                // handle mlPluginIdentifier mechanism
                                HUser.instance().setMlPluginIdentifier(context.getApplicationContext(), loginOn);
                                // A logged-in result marks both login state holders and lifts the
                                // first-start login hold.
                                if (HUser.instance().isLoggedIn()) {
                                    // set that user is logged in to the network
                                    SlideWebviewClient.setLastLoginState(true);
                                    HLoginState.setLastKnownStateOfLogin(true);
                                    isFirstPreloading = false;
                                }
                            }
                        }
                    });

                    continueInitOnUiThread();
                }
            }

            /** 
             * Continue rest of initialization on UI Thread
             */
            private void continueInitOnUiThread() {
                // Wraps continueInit in a runnable and posts it to the UI thread; any exception
                // from posting is only printed.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                        continueInit();
                        }
                    }
                };
                try {
                    runOnUiThread(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes the initial setup and dismisses the splash screen
     */
    private void onInitialLoadingFinished() {

        // It may run more than once, from the splash, from continueInit or from
        // openUrlInNewScreen; releaseSplashscreen ignores a splash that is already gone.
        Log.d(TAG, "Finished initial setup");
        App.timings.addSplit("finish loading tabs that need to be preloaded ");

        // dismiss the splash screen
        releaseSplashscreen();

        App.timings.addSplit("close splash screen ");

        // show login modal if module is enabled but current user is not logged in
        final SharedPreferences prefs = getSharedPreferences(SlideWebviewClient.LOGIN_STATE_PREF, MODE_PRIVATE);
        final Boolean isLoggedIn = prefs.getBoolean(SlideWebviewClient.LOGIN_STATE_BOOLEAN, false);

        // The login modal shows when login is enabled and the user is not logged in, unless the
        // launch came from a push with a URL and the stored flag says logged in. For example, a
        // push URL with the flag true skips the modal; a push URL with the flag false still shows
        // it.
        boolean isLoginPageNeeded = MLogin.instance().isModalEnabled() && !HUser.instance().isLoggedIn();
        if(isLoginPageNeeded && (!getIntent().hasExtra(NotificationCommon.PARAM_URL) || !isLoggedIn)) {
            loginModal.showModal();
            App.timings.addSplit("show login if needed ");
        }

        // With a welcome screen, private-data libraries are not initialised here; without one,
        // they start now.
        if(MWelcomeScreen.instance().isModalEnabled(this)) {
            welcomeScreenModal.showModal();
            App.timings.addSplit("welcome screen if it is available ");
        } else {
            HLibrariesWithPrivateData.initLibraries(AMainBase.this);
        }

        if(mTabs != null) {
            mTabs.contentViewChanged();
            mTabs.onInitialLoadingFinished();
        }
        // if login functionality is available the user has to be logged in before opening the link
        if(getIntent().hasExtra(HPush.EXTRA_FROM_NOTIFICATION)
                && (!AppConfig.instance().login.isEnabled
                || !AppConfig.instance().login.showLoginOnStart
                || HUser.instance().isLoggedIn())) {
            if (getIntent().hasExtra(NotificationCommon.PARAM_URL)) {
                openUrlFromPush(getIntent().getStringExtra(NotificationCommon.PARAM_URL));
            } else {
                mTabs.jumpToAlertsTab();
            }
        }

        // Web tabs held back during creation start loading now, when the first-start login hold no
        // longer applies.
        loadTabsWhichWereNotLoadedPreviously();

        // The login check starts only when the base class allows it, and MLogin skips it while one
        // is already running.
        if (shouldCheckLogin()) {
            MLogin.instance().checkLoginStateIfNotAlreadyChecking();
        }
    }

    /**
     * Few tabs are not loaded in {@link AMainBase#continueInit()}. These tabs should be loaded here.
     */
    private void loadTabsWhichWereNotLoadedPreviously() {
        // The gate matches the one in setTabContentForTabType. Slot 0 is skipped and only web tabs
        // without preload load here, since the first tab and preloaded tabs already started on
        // init.
        if (!isFirstPreloading
                || AppConfig.instance().login.showConnectScreenBackBtn
                || !AppConfig.instance().login.isEnabled
                || !AppConfig.instance().login.showLoginOnStart) {
            for (int i = 1; i < mTabContents.length; i++) { // the first tab is skipped here
                FTabBase tab = mTabContents[i];
                if (tab instanceof FTabWebview && !((FTabWebview) tab).isTabPreload()) {
                    tab.startUrlLoading();
                }
            }
        }
    }

    /**
     * A new splash fragment is created on each call. Pending transactions are executed so it is
     * attached before the container becomes visible; any RuntimeException is logged and startup
     * continues.
     */
    private void showSplashscreen() {
        try {
            // create splashscreen fragment and replace it in the frame layout
            mFragSplashscreen = new FSplashscreen();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.splashscreen_frag_container, mFragSplashscreen)
                    .commit();
            getFragmentManager()
                    .executePendingTransactions();

            // show the FrameLayout and put it onTop alongside the rest of the view hierarchy
            UViews.makeVisible(frag_container);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void releaseSplashscreen() {
        // Committing a removal after state is saved would throw, so removal is deferred through a
        // handler message; otherwise it happens at once.
        if (getSupportFragmentManager().isStateSaved()) {
            handler.addAction(MSG_COMMIT_FRAGMENT, new BaseHandler.Action() {
                @Override
                public void onAction() {
                    continueReleaseSplashscreen();
                }
            });
            handler.sendMessage(handler.obtainMessage(MSG_COMMIT_FRAGMENT));
        } else {
            continueReleaseSplashscreen();
        }
    }

    private void continueReleaseSplashscreen() {
        // The null check makes repeated calls do nothing after the first removal. The splash is
        // told to finish, removed and cleared, then its container is hidden.
        if(mFragSplashscreen != null) {
            mFragSplashscreen.finishLoadingImmediately();
            getFragmentManager()
                    .beginTransaction()
                    .remove(mFragSplashscreen)
                    .commit();
            mFragSplashscreen = null;
            UViews.makeGone(frag_container);
        }
    }

    /**
     * The URLs, icons and preloading key are added in this order, each before its loading starts,
     * so progress reports always find their entries.
     */
    private void setupChecklist() {
        // Config-items tab custom icons
        addWebsitesToChecklist();
        cacheTabBarIcons();
        preloadTabs();
    }

    private void cacheTabBarIcons() {
        // Display and set the tab custom icon
        if (AppConfig.instance().tab.items.size() > 0) {
            for (ConfTabItem jsonConfigTabItem : AppConfig.instance().tab.items) {
                if (jsonConfigTabItem != null && UString.stringExists(jsonConfigTabItem.iconURL)) {
                    // Each icon URL is added as a checklist entry before its download starts, so
                    // the splash waits for it.
                    mChecklist.set(jsonConfigTabItem.iconURL);
                    downloadAndCachedTabIcon(jsonConfigTabItem.iconURL);
                }
            }
        }

    }

    private void preloadTabs() {
        // The preloading key is added before setup, which receives the checklist and splash to
        // report its own progress.
        mChecklist.set(FPreloadingWebview.PRELOADING_KEY);
        FPreloadingWebview.initialSetup(
                getFragmentManager(),
                (ViewStub) AMainBase.this.findViewById(R.id.preloading_viewstub),
                mChecklist,
                mFragSplashscreen);
    }

    /**
     * Adds website urls to the checklist so it can prevent the app from going into active state until all resources are available
     */
    private void addWebsitesToChecklist() {
        // On the first start with login required on start and no back button, only the login URL
        // is tracked, matching the held-back tab loading.
        if (isFirstPreloading && !AppConfig.instance().login.showConnectScreenBackBtn &&
                AppConfig.instance().login.isEnabled
                && AppConfig.instance().login.showLoginOnStart) {
            mChecklist.set(AppConfig.instance().login.loginUrl);
            return;
        }

        ArrayList<ConfTabItem> jsonTabItems = AppConfig.instance().tab.items;

        // No tabs, or only the alerts tab, leaves nothing to track.
        if (jsonTabItems.size() == 0 || (jsonTabItems.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItems.get(0).tabType))) {
            return;
        }

        // The first config item is tracked even without preload, but the flag clears after the
        // first item whether or not it was added. For example, with items alerts, web without
        // preload and web with preload, only the third URL is tracked.
        boolean shouldCheckISloadedFirst = true;
        for(ConfTabItem jsonTabItem : jsonTabItems) {
            if(jsonTabItem != null && !ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItem.tabType) &&
                    UString.stringExists(jsonTabItem.url) && (jsonTabItem.preload || shouldCheckISloadedFirst)) {
                mChecklist.set(jsonTabItem.url);
            }
            shouldCheckISloadedFirst = false;
        }
    }

    private void downloadAndCachedTabIcon(String urlRemote) {
        if (UString.stringExists(urlRemote)) {
            // The cached file name is the MD5 of the remote URL, so each URL maps to one local
            // icon file.
            String filePathLocal = UMisc.md5(urlRemote);
            File f = HRemoteImageCache.getIconFilePath(this, filePathLocal);

            // Always set urlRemote (even if it already exists)
            if (mChecklist != null) {
                mChecklist.set(urlRemote);
            }

            // Check if the file exists on the device
            // If it doesn't exist on the device, then download it
            // The target reference is kept so the download doesn't get lost
            if(f != null && f.exists()) {
                // Set the checklist value to done
                if (mChecklist != null && mFragSplashscreen != null) {
                    // An icon already on disk counts as done at 100 percent, and the splash shows
                    // the new overall progress.
                    mFragSplashscreen.setProgress(mChecklist.set(
                                    urlRemote,
                                    TChecklistState.DONE_SUCCESS,
                                    100)
                    );
                    Log.d(TAG, "Icon already cached :: " + urlRemote);
                }
            } else {
                // A missing icon is downloaded; on finish its target reference is released and the
                // entry is marked success or failure at 100, so a failed download still lets the
                // checklist complete.
                Target target = HRemoteImageCache.downloadAndCachedIcon(this, urlRemote, f, new HRemoteImageCache.IRemoteImageCacheListener() {
                    @Override
                    public void onFinished(Target target, File f, String hashMd5, boolean isDownloaded) {
                        // set the checklist value to done
                        releaseTargetReference(target);
                        if (mChecklist != null && mFragSplashscreen != null) {
                            mFragSplashscreen.setProgress(mChecklist.set(
                                            urlRemote,
                                            isDownloaded ? TChecklistState.DONE_SUCCESS : TChecklistState.DONE_FAIL,
                                            100)
                            );
                        }
                    }
                });
                // The returned target is held in mTargets until its listener releases it.
                keepTargetReference(target);
            }
        }
    }

    /**
     * Adds non-null targets to a list created on first use.
     */
    private void keepTargetReference(Target target) {
        Log.d(TAG, "Target added :: " + target);

        if (target != null) {
            if (mTargets == null) {
                mTargets = new ArrayList<>();
            }
            mTargets.add(target);
        }
    }

    /**
     * Removal is skipped when onDestroy has already dropped the list.
     */
    private void releaseTargetReference(Target target) {
        Log.d(TAG, "Target removed :: " + target);

        if (target != null && mTargets != null) {
            mTargets.remove(target);
        }
    }

    /**
     * True when there are no tabs or only the alerts tab, the same test continueInit and
     * addWebsitesToChecklist use.
     */
    private boolean soloPageExists() {
        final ArrayList<ConfTabItem> jsonTabItems = AppConfig.instance().tab.items;
        return jsonTabItems.size() == 0 || (jsonTabItems.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(jsonTabItems.get(0).tabType));
    }

    /**
     * this function returns the listener for browser back button click
     * by default nothing happens
     */
    @Override
    public View.OnClickListener getFooterBrowserBackClickListener() {
        // Null here means the footer has no browser back action on this screen.
        return null;
    }

    @Override
    public View.OnClickListener getFooterBrowserFwClickListener() {
        return null;
    }

    /**
     * this method returns the listener for share button
     * by default nothing happens
     */
    @Override
    public View.OnClickListener getFooterShareClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterBackClickListener() {
    	// On this screen the footer back button only hides the login modal.
    	return mFooterBrowserBackClickListener;
    }

    /**
     * Hides the login modal when the footer back button is clicked.
     */
    private View.OnClickListener mFooterBrowserBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // hide loginModal if possible
            loginModal.hideModal();
        }
    };

    private void setUpTabs() {
        // The activity is both context and listener of the tab bar.
        mTabs = new HTabs(this, this);
        mTabs.setupTabs(this);
    }

    /**
     * Open a link in a new screen outside of the tabs
     */
    private void openUrlInNewScreen(String url, TUrlNavigation urlNavType) {

        // setup tabs if not already done
        if(mTabs == null) {
            // A redirect or push can arrive before continueInit has built the tabs, so they are
            // built here on demand.
            setUpTabs();
        }

        // get current tab
        FTabBase fCurrentTab = mTabContents[mTabs.getCurrentSelectedTab().position];

        // print information
        try {
            // The debug line is sent to analytics only when Fabric is initialised, and any
            // exception is caught so logging never stops navigation.
            if (Fabric.isInitialized()){
                String tabsInfo = "";
                for (FTabBase tab : mTabContents) {
                    tabsInfo += tab + " ";
                }
                String debugInfo = "openUrlInNewScreen :: fCurrentTab = [" + fCurrentTab +
                        "] tabs = [" + tabsInfo + "] type = [" + urlNavType + "] url = [" + url + "]";
                HAnalytics.instance().safeLog(debugInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // handle logout modal request
        if(MLogin.instance().isLogoutCompleteUrl(url)) {
            // Logout-complete urls open the logout modal; connect urls open the register modal,
            // or the login modal for the login url itself.
            loginModal.showModal(HLoginModal.MODAL_TYPE_LOGOUT, url);
            return;
        } else if (MLogin.instance().isConnectUrl(url)) {
            // A connect URL other than the login URL opens the register modal.
            int modalType = !MLogin.instance().isLoginUrl(url) ? HLoginModal.MODAL_TYPE_REGISTER : HLoginModal.MODAL_TYPE_LOGIN;
            loginModal.showModal(modalType, url);
            return;
        }

        // get the current label and pass it along for analytics reasons
        String rootLabel = "root_label";
        try {
            rootLabel = mTabs.getCurSelectedTabLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // open up the ALink
        Intent intent = new Intent(this, ALink.class);
        // With CLEAR_TOP and SINGLE_TOP, an ALink already in the task is brought to the top and
        // receives the intent through onNewIntent instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(ALinksBase.BUNDLE_URL, url);
        intent.putExtra(ALinksBase.BUNDLE_TYPE, urlNavType);
        intent.putExtra(ALinksBase.BUNDLE_ROOT_LABEL, rootLabel);
        // The request code makes the return from ALink rerun the login flow in onActivityResult.
        startActivityForResult(intent, ACTIVITY_RESULT_LOGIN_CODE);
        // The enter animation is applied only when webview transitions are enabled in the config.
        if (AppConfig.instance().navigation.enableWebviewTransitionAnimation) {
            overridePendingTransition(R.anim.anim_enter, R.anim.anim_still);
        }

        // hide splash screen if it's not already hidden
        if(mFragSplashscreen != null) {
            onInitialLoadingFinished();
        }
    }

//------------------------------------------------------------------------
// Abstract overrides
//------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an OK result from ALink, the login flow reruns with the current user state, since
        // the user may have logged in or out there.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_LOGIN_CODE) {
                boolean isLoggedIn = HUser.instance().isLoggedIn();
                onLoginStateChanged(isLoggedIn);
            }
        }
    }

//------------------------------------------------------------------------
// Public methods
//------------------------------------------------------------------------

    @Nullable
    public FTabBase getTab(int position) {

        // Positions at or beyond the array length return null; an in-range slot can also be null
        // when no content was created for it.
        if (position >= mTabContents.length) {
        	return null;
		}

		return mTabContents[position];
    }

    public HTabs getHTabs() {
        return mTabs;
    }

    /***********************/
    /*** INTERFACE STUBS ***/
    /***********************/

    @Override public boolean canLoadSingleton() { return false; }
    /**
     * These answers tell ABase which modals this screen uses: login and welcome screen yes,
     * configuration selection no.
     */
    @Override protected boolean supportsLoginModal() { return true; }
    @Override protected boolean supportsWelcomeScreenModal() {
        return true;
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPageCommitVisible(ISlideWebView view, String url, Fragment fragment) {
    }
    @Override protected boolean supportsConfigurationSelectionScreenModal() { return false; }
    @Override public void onConfigSingletonSetupFinished(boolean isSuccessful) {}
    @Override public void onSplashscreenFlowFinished() {}
    @Override public void onMultiConfiguration(String URL) {}
    /**
     * A true value lets progress bars be shown on this screen.
     */
    @Override public boolean canDisplayProgressBar() { return true; }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
