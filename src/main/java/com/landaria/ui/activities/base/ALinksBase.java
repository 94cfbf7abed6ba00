/*
 * Hosts a single web page screen: it loads URLs into a webview fragment and, when this activity is
 * the root of its task, also runs the startup flow of splash screen, login-header request, login
 * modal and welcome modal. onCreate either calls init directly or shows the splash and waits. The
 * login-header request calls init when it finishes or fails. init reads the intent extras and
 * posts MSG_COMMIT_FRAGMENT, whose handler action adds or reuses the FLinkWebview. Page callbacks
 * then drive the rest: the first finished main-page load closes the splash and shows the login or
 * welcome modal, and that flow is re-armed by isPreloadMainPage after a login.
 */
package com.landaria.ui.activities.base;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.landaria.BuildConfig;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.global.App;
import com.landaria.global.BaseHandler;
import com.landaria.helpers.HGeneralActions;
import com.landaria.helpers.HLibrariesWithPrivateData;
import com.landaria.loginregister.HLoginModal;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.share.HShare;
import com.landaria.ui.fragments.FLinkWebview;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;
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

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p> This is a base activity for showing links that are clicked in the webview
 * Clicking on a link in the webview would show a url in this webview</p>
 * Note: The flow of this activity is a bit complicated and needs some explaining,
 * In this activity we load a url in a webview fragment which is the "FLinkWebview"
 * Whenever we want to load a url we show it in the webview by calling "loadUrlInWebView"
 * Now the flow of this whole activity differs the check "isOnlyMainPageCase()" is true/false <br>
 * <p>{@link #isOnlyMainPageCase()} is true:</p> this means that we are doing the full flow of the app which includes all the
 * normal steps that are involved as follows:
 * <ul>
 *     <li>showing splashscreen and preloading</li>
 *     <li>checking the login state</li>
 *     <li>showing the login modal if not authenticated</li>
 * </ul>
 * <p>{@link #isOnlyMainPageCase()} is false:</p> this means that the case is different entirely which means that we only show a
 * webview and all the work such as showing the splashscreen and login is already done now we are just showing pages inside
 * a webview.
 */
public abstract class ALinksBase extends ABase implements
        IMainCommunicator,
        ILinkCommunicator,
        ISplashscreenCommunicator,
        ICreateViewFragmentListener {


    /************************************
     * Bundle
     ***********************************/
    public static final String BUNDLE_URL                             = "url";
    /**
     * Intent extra keys read in init; BUNDLE_URL and BUNDLE_ROOT_LABEL carry strings, the two
     * inhibit keys carry booleans.
     */
    public static final String BUNDLE_TYPE                            = "url_type";
    public static final String BUNDLE_ROOT_LABEL                      = "root_label";
    public static final String BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST    = "inhibit_share_on_first";
    public static final String BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL      = "inhibit_share_on_all";
    private static final String    TAG                                = UString.makeTag(ALinksBase.class);
    /**
     * Message id that makes the handler run msgCommitAction, which adds or looks up the webview
     * fragment.
     */
    private static final int       MSG_COMMIT_FRAGMENT                = BaseHandler.getMessageId();

    /************************************
     * Views/Adapter/Classes/Data
     ***********************************/
    private static boolean isPageStillLoading = false;
    // Fragment
    private       FLinkWebview     webViewFragment;
    /**
     * Holds the splash fragment; it is made visible when the splash is shown and gone when it is
     * released.
     */
    private       FrameLayout      frag_splashscreen_container;
    private       FSplashscreen    mFragSplashscreen;
    private       FileDownloader   mFileDownloader;
    private       UrlNavigation    mUrlNav;
    // URL parameters
    private       String           mInitialUrl;
    private       String           mInitialLabel;
    /**
     * These defaults only last until init, which overwrites both flags from the intent with a
     * default of false.
     */
    private       boolean          mInhibitShareIconOnFirstScreen       = true;
    private       boolean          mInhibitShareIconOnAll               = false;
    /**
     * Set once the first main-page load has closed the splash and shown the startup modals, so
     * preloadingLogic runs that flow only once; a login resets it so the flow runs again.
     */
    private       boolean          isPreloadMainPage                    = false;
    /**
     * Kept so onDestroy can cancel the pending header request.
     */
    private       Call             loginDataHeadersCall;
    /**
     * Goes back to the nearest earlier history entry that is internal and not in the exception
     * list, and closes the activity if there is none.
     */
    private       View.OnClickListener mFooterBackClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An open login modal takes the back press and only closes itself.
                    if (loginModal.isShowing()) {
                        loginModal.hideModal();
                        return;
                    }
                    webViewFragment.hidePageUnavailable();

                    WebBackForwardList mWebBackForwardList =
                            webViewFragment.getWebBackForwardList();
                    // The loop walks down from the previous entry and stops at the first internal,
                    // non-excepted URL; if nothing matches it ends at 0. For example, with current
                    // index 4, entry 3 external and entry 2 internal, i becomes 2.
                    int i=0;
                    for(i= mWebBackForwardList.getCurrentIndex() - 1; i > 0; i--){
                        String url = mWebBackForwardList.getItemAtIndex(i).getUrl();
                        if(UrlNavigation.isInternalUri(Uri.parse(url)) &&
                                !UUrl.isUrlInExceptionList(url)){
                            break;
                        }
                    }
                    // Index 0 is reached without the internal-URL test and is only checked against
                    // the exception list. A current index of 0 leaves i at -1, so the activity
                    // finishes.
                    if(i >= 0 && mWebBackForwardList.getCurrentIndex() != 0 &&
                            !UUrl.isUrlInExceptionList(
                                    mWebBackForwardList.getItemAtIndex(i).getUrl())){
                        // In the example above, steps is 4 - 2 = 2, so the webview moves back two
                        // entries at once.
                        int steps = mWebBackForwardList.getCurrentIndex() - i;
                        webViewFragment.goBackOrForwardWebViewHistory(-steps);

                    }else{
                        ALinksBase.this.finish();
                    }

                }
            };
    private       View.OnClickListener mFooterShareClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };
    private       View.OnClickListener mFooterBrowserBackClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };
    private       View share_overlay;
    /**
     * Posts mShareOverlayRunnable so the share overlay hides itself after
     * HShare.SHARE_OVERLAY_DISPLAY_TIMEOUT_MS.
     */
    private       Handler mShareOverlayHandler = new Handler();
    private       Runnable mShareOverlayRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (share_overlay != null) {
                        share_overlay.setVisibility(View.GONE);
                    }
                }
            };
    /**
     * The forward button moves forward when the webview can; otherwise it only disables itself.
     */
    private       View.OnClickListener mFooterBrowserFwClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ALinksBase.this.webViewFragment.canGoForward()) {
                        ALinksBase.this.webViewFragment.goForward();
                    }
                    else{
                        ALinksBase.this.webViewFragment.setBrowserFwBtnState(false);
                    }
                }
            };

    /************************************
     * Handler
     ***********************************/
    private BaseHandler.Action      msgCommitAction =
            new BaseHandler.Action() {
                @Override
                public void onAction() {
                    // A fragment already registered under TAG is reused, so a second commit
                    // message or a recreated activity does not add a duplicate webview.
                    Fragment fragmentById = getFragmentManager().findFragmentByTag(TAG);
                    if (fragmentById == null) {
                        webViewFragment = new FLinkWebview();
                        Bundle fragmentArgs = getIntent().getExtras();
                        // The fragment receives the activity's own intent extras, plus a forced
                        // share-icon inhibit when either inhibit flag is set.
                        if (mInhibitShareIconOnFirstScreen || mInhibitShareIconOnAll)
                            fragmentArgs.putBoolean(FLinkWebview.BUNDLE_FORCE_INHIBIT_SHARE_ICON, true);
                        webViewFragment.setArguments(fragmentArgs);
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.a_link_fragment_container,
                                        webViewFragment,
                                        TAG)
                                .commit();
                    } else {
                        webViewFragment = (FLinkWebview) getFragmentManager().findFragmentByTag(TAG);
                    }
                }
            };

    /************************************
     * Constructor/ Life-cycle
     ***********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_links);

        // The splash container stays in the layout and is only shown or hidden by showSplashscreen
        // and releaseSplashscreen.
        frag_splashscreen_container = (FrameLayout)findViewById(R.id.a_link_splashscreen_frag_container);
        App.timings.addSplit("Splash screen is shown ");
        // instantiate the message queue ( handler )
        handler =
                new BaseHandler(MSG_COMMIT_FRAGMENT,
                        msgCommitAction);

        // The startup flow runs only for a task-root activity that has network; otherwise init
        // runs at once and only the page is shown.
        if(isOnlyMainPageCase() && UNetwork.isNetworkAvailable(this)) {
            // With the login plugin, the header request runs first and calls init itself when it
            // ends.
            if (AppConfig.instance().general.isMlPluginAvailable)
                getLoginDataFromHeaders(this);

            // If content must load before display, the splash is shown, and init is triggered by
            // onCreateViewFragmentComplete or by the header request.
            if(!AppConfig.instance().navigation.waitForContentToBeLoaded)
                init();
            else {
                showSplashscreen();
                App.timings.addSplit("If it is is available - show welcome screen ");
            }
        } else {
            init();
        }
    }

    @Override
    public void onCreateViewFragmentComplete() {
        // With the plugin and network, the header request is started again and reaches init
        // through its callbacks. Without the plugin, init is called directly.
        if(isOnlyMainPageCase() && AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)){
            getLoginDataFromHeaders(this);
        }
        else if(isOnlyMainPageCase() && !AppConfig.instance().general.isMlPluginAvailable){
            init();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Perform message / runnable enqueueing and dequeueing
        handler.resume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Perform message / runnable enqueueing and dequeueing
        handler.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here makes the request's failure callback skip init, because it checks
        // isCanceled.
        if(loginDataHeadersCall != null) loginDataHeadersCall.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // While the splash waits for init, there is no page yet to go back in.
        if (webViewFragment == null) {
            super.onBackPressed();
            return;
        }
        // Back presses are handled in order: the welcome modal first, then the login modal, and
        // only then the webview history.
        webViewFragment.hidePageUnavailable();
        if (welcomeScreenModal.onBackPressed(this)) return;
        if (loginModal.onBackPress()) return;
        // With two or fewer history entries, the browser back button is disabled before this step.
        if(webViewFragment.getHistorySize() <= 2) {
            webViewFragment.setBrowserBackBtnState(false);
        }
        if (webViewFragment.canGoBack()){
            webViewFragment.getWebBackForwardList();
            webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override is applied after super.finish so it replaces the default exit
        // animation.
        if (AppConfig.instance().navigation.enableWebviewTransitionAnimation) {
            overridePendingTransition(
                    R.anim.anim_still,
                    R.anim.anim_exit);
        }
    }

    @Override
    public void onTabContentProgress(FTabBase tabFragment, String currentUrl, ConfTabItem tab, int progress) {
        UDebug.log("onTabcontentProgress :: "+progress+" | "+currentUrl);
        // The splash progress only ever increases, and only follows loads whose path matches the
        // configured main page, so progress from other URLs cannot move it.
        if(mFragSplashscreen != null && mFragSplashscreen.getProgress() < progress &&
                UUrl.urlsMatchOnPath(currentUrl, AppConfig.instance().general.mainPageURL, true)){
            mFragSplashscreen.setProgress(progress);
        }
    }

    @Override
    public void onToggleFullScreen(boolean isInFullScreen) {
        // Full screen hides the fragment footer and leaving full screen shows it again.
        Fragment fragmentById = getFragmentManager().findFragmentById(R.id.a_link_fragment_container);

        if (fragmentById instanceof FLinkWebview) {
            FLinkWebview f = (FLinkWebview) fragmentById;
            f.setFooterVisibility(!isInFullScreen);
        }
    }

    /**
     * This returns the UrlNav object
     *
     * @return the object that is to be used by this activity
     */
    @Override
    public UrlNavigation getUrlNav() {
        return mUrlNav;
    }

    /**
     * This returns the FileDownloader
     *
     * @return the object that is to be used to download files
     */
    @Override
    public FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    @Override
    public void bringToForeground() {
        // nothing
    }

    @Override
    public void sendToBackground() {
        // nothing
    }

    @Override
    public boolean canDisplayProgressBar() {
        return true;
    }

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation type, Fragment fragment) {
        // The login modal gets the first chance at every URL. When it takes the URL, this method
        // returns false.
        if(loginModal.handleCanLoadUrl(url, type, fragment)){
            return false;
        }
        boolean isUrlInternal = UrlNavigation.isInternalUri(Uri.parse(url));
        // When the config opens this kind of link in a new screen, the link is loaded in this
        // activity's own webview. Every branch returns false.
        if(AppConfig.instance().navigation.isOpenLinkInNewScreen(isUrlInternal)
                ){
            loadUrlInWebView(url);
            return false;
        }
        return false;
    }

    @Override
    public boolean loadingUrl(String url, TUrlNavigation type, Fragment fragment){
        // Always starts the load in the fragment and reports that the URL was handled.
        webViewFragment.startUrlLoading(url);
        return true;
    }
    @Override
    public void onPageStartedLoading(ISlideWebView view, String url,Fragment fragment) {
        // The login modal sees each page start before the footer is updated.
        loginModal.onPageStartedLoading(view, url,getUrlNav(), fragment);
        onlyMainPageCaseShowFooterBar(fragment);
        boolean internalUri = UrlNavigation.isInternalUri(Uri.parse(url));
        // The browser back and forward buttons are shown only for external URLs.
        webViewFragment.setFooterVisibilityBrowserNavigationButtons(!internalUri);
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView view, String url,Fragment fragment) {
        App.timings.addSplit("url finished loading");
        // preloadingLogic runs first, so the splash is closed before the login modal reacts to the
        // finished page.
        preloadingLogic(url);
        loginModal.onPageFinishedLoading(view,url, getUrlNav(), fragment);
        // Both browser buttons are enabled or disabled from the webview's current history.
        webViewFragment.setBrowserFwBtnState(view.canGoForward());
        webViewFragment.setBrowserBackBtnState(view.canGoBack());
        boolean internalUri = UrlNavigation.isInternalUri(Uri.parse(url));
        webViewFragment.setFooterVisibilityBrowserNavigationButtons(!internalUri);
        onlyMainPageCaseShowFooterBar(fragment);
    }
    /**
     * Runs the one-time startup step after the first finished load: it closes the splash and shows
     * the login modal if needed, then shows the welcome modal or initializes the private-data
     * libraries.
     */
    private void preloadingLogic(String url){
        // Non-root activities skip this step, as do loads after the step has run and login or
        // login-complete pages, so those pages cannot end the splash early.
        if(!isOnlyMainPageCase() || isPreloadMainPage || MLogin.instance().isLoginUrl(url) || MLogin.instance().isLoginCompleteUrl(url)){
            return;
        }
        if (mFragSplashscreen != null){
            mFragSplashscreen.finishLoadingImmediately();

            releaseSplashscreen();
            showRaterDialogIfPossible();
            App.timings.addSplit("close splash screen");
        }
        isPreloadMainPage = true;
        // The login modal opens on start only when login is enabled, set to show on start, and no
        // user is logged in.
        if(isOnlyMainPageCase() && AppConfig.instance().login.isEnabled && AppConfig.instance().login.showLoginOnStart && !HUser.instance().isLoggedIn()) {
            loginModal.showModal();
            App.timings.addSplit("show login if needed ");
        }
        // When the welcome modal is shown, library initialization is not done here.
        if (MWelcomeScreen.instance().isModalEnabled(this)){
            welcomeScreenModal.showModal();
            App.timings.addSplit("welcome screen if it is available ");
        }
        else{
            HLibrariesWithPrivateData.initLibraries(this);
            App.timings.addSplit("welcome screen If it is not available ");
        }
    }
    @Override
    public void onSplashscreenFlowFinished() {
    }

    @Override
    public void onShareStarted(String url) {
        // The overlay is shown and a delayed hide is scheduled; a successful share leaves that
        // timer running.
        if (share_overlay != null) {
            share_overlay.setVisibility(View.VISIBLE);
            mShareOverlayHandler.postDelayed(mShareOverlayRunnable, HShare.SHARE_OVERLAY_DISPLAY_TIMEOUT_MS);
        }
    }

    @Override
    public void onShareFinished(boolean success) {
        // On failure the scheduled hide is dropped and the overlay is hidden at once.
        if (!success && mShareOverlayHandler != null) {
            mShareOverlayHandler.removeCallbacks(mShareOverlayRunnable);

            if (share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isShareUndergoing() {
        // A share counts as in progress exactly while the overlay is visible.
        return (share_overlay != null)
                && (share_overlay.getVisibility() == View.VISIBLE);
    }

    @Override
    public boolean isLoginModalShowing() {
        return loginModal.isShowing();
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // A URL with the same path as the initial URL is never sent to an external browser. Other
        // URLs may go out only when the config does not open external links in the app.
        if(UUrl.urlsMatchOnPath(mInitialUrl, url))
            return false;
        return !AppConfig.instance().navigation.openExternalLinksInApp;
    }

    @Override
    public void onMultiConfiguration(String configURL) {
        // nothing
    }

    @Override
    public String getHostOfLastInternalLink() {
        return null;
    }

    @Override
    public boolean canLoadSingleton() {
        return false;
    }

    @Override
    public void onConfigSingletonSetupFinished(boolean success) {

    }

    @Override
    public String getUrlForTabType(TTabItems type) {
        // nothing
        return null;
    }

    @Override
    public void onWebViewVerticalScrolled(int dy) {
        // nothing
    }

    @Override
    public void onWebViewStoppedScrolling() {
        // nothing
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        return false;
    }

    @Override
    public void openUrlFromPush(String url) {
        // nothing
    }

    @Override
    public void onPageChanged(String oldURL, String newURL) {
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void onPageCommitVisible(ISlideWebView view, String url,Fragment fragment) {
        // nothing
    }

    @Override
    public void onFullscreenToggled(boolean visible) {
        // nothing
    }

    @Override
    public void onReceivedError(ISlideWebView view, int errorCode, String description, String failingUrl, Fragment fragment) {

    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus status) {
    }

    @Override
    public void onHTMLObtained(ISlideWebView view, String html,Fragment fragment) {
        loginModal.onHTMLObtained(view, html, fragment);
    }

    @Override
    protected boolean supportsLoginModal() {
        return true;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return true;
    }

    @Override
    protected boolean supportsConfigurationSelectionScreenModal() {
        return false;
    }

    @Override
    public View.OnClickListener getFooterBackClickListener() {
        return mFooterBackClickListener;
    }

    @Override
    public View.OnClickListener getFooterBrowserBackClickListener() {
        return mFooterBrowserBackClickListener;
    }

    @Override
    public View.OnClickListener getFooterBrowserFwClickListener() {
        return mFooterBrowserFwClickListener;
    }

    @Override
    public View.OnClickListener getFooterShareClickListener() {
        return mFooterShareClickListener;
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // A non-root activity reports RESULT_OK and finishes, but the code below still runs for
        // it.
        if(!isOnlyMainPageCase()){
            ALinksBase.this.setResult(RESULT_OK);
            ALinksBase.this.finish();
        }
        if(webViewFragment==null) return;

        // A temporary WebView is created only to call clearCache(true), which clears the cache
        // that the app's WebViews share.
        WebView webview = new WebView(ALinksBase.this);
        webview.clearCache(true);
        // After a login the splash is rebuilt and isPreloadMainPage is cleared, so the next
        // main-page load closes the splash again. After a logout the private-data libraries are
        // cleared and the login modal is shown.
        if (isLogin) {
            releaseSplashscreen();
            showSplashscreen();
            loginModal.hideModal();
            isPreloadMainPage = false;
        }
        else {
            HLibrariesWithPrivateData.clearLibraries(ALinksBase.this);
            loginModal.showModal(HLoginModal.MODAL_TYPE_LOGIN, AppConfig.instance().login.loginUrl);
        }
        // The main page is reloaded in both cases.
        webViewFragment.startUrlLoading(AppConfig.instance().general.mainPageURL);
    }

    /*
     ***********************************************
     * Private Methods
      **********************************************/
    public boolean isOnlyMainPageCase(){
        // Root of the task means this screen started the app rather than being opened from another
        // screen; this decides whether the startup flow runs.
        return isTaskRoot();
    }
    /**
     * Can run more than once, for example from onCreate and from the header callbacks; the commit
     * action looks up the fragment by TAG before adding one.
     */
    private void init(){
        // A stored login flag sets a placeholder plugin identifier before the page loads.
        if(UPersistent.getBoolean(getApplicationContext(), HLoginModal.KEY_IS_LOGIN,false)){
            HUser.instance().setMlPluginIdentifier(getApplicationContext(), SlideWebviewClient.FAKE_ONE_SIGNAL_USER_ID);
        }

        share_overlay = findViewById(R.id.share_overlay_content_view);

        mInitialUrl = getIntent().getStringExtra(BUNDLE_URL);
        mInitialLabel = getIntent().getStringExtra(BUNDLE_ROOT_LABEL);
        mInhibitShareIconOnFirstScreen = getIntent().getBooleanExtra(
                BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST, false);
        mInhibitShareIconOnAll = getIntent().getBooleanExtra(BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL, false);
        mFileDownloader = new FileDownloader(this);
        mUrlNav = new UrlNavigation(this);
        // The fragment commit goes through the handler, which onResume resumes and onPause pauses,
        // instead of being committed directly here.
        handler.sendMessage(handler.obtainMessage(MSG_COMMIT_FRAGMENT));
    }
    /**
     * The footer is hidden only for a root activity that uses the Android back-button bar while
     * the page has no history to go back to. For example, on a root screen with that option on,
     * the first page hides the footer and the second page shows it.
     */
    private void onlyMainPageCaseShowFooterBar(Fragment fragment){
        if(!(fragment instanceof FLinkWebview))
            return;
        FLinkWebview webView = (FLinkWebview)fragment;
        boolean shouldFooterBeVisible = !isOnlyMainPageCase() || !AppConfig.instance().navigation.androidBackButtonBar || webView.canGoBack();
        webView.setFooterVisibility(shouldFooterBeVisible);

    }

    private enum TFragAnimations {
        ANIMATE_IN_ANIMATE_OUT,
        INSTANT_IN_INSTANT_OUT
    }
    private void showSplashscreen(){
        try {
            // show splashscreen
            mFragSplashscreen = new FSplashscreen();
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.a_link_splashscreen_frag_container, mFragSplashscreen)
                    .commit();
            // Pending transactions run at once, so the splash fragment exists before its container
            // is made visible.
            getFragmentManager().executePendingTransactions();
            UViews.makeVisible(frag_splashscreen_container);
        } catch (RuntimeException exception) {
            Log.e(TAG, exception.getMessage());
        }
        // The status bar is hidden even when adding the splash failed.
        super.setStatusBarVisibility(false);
    }

    /**
     * <p>
     * release splashscreen fragment
     * GC will do the rest
     * This is safe to re-call
     * </p>
     */
    private void releaseSplashscreen() {
        try {
            if (mFragSplashscreen != null) {
                getFragmentManager()
                        .beginTransaction()
                        .remove(mFragSplashscreen)
                        .commit();
                // Clearing the field makes a second call skip the removal; only the status bar is
                // shown again.
                mFragSplashscreen = null;
                UViews.makeGone(frag_splashscreen_container);
            }
        } catch (RuntimeException exception) {
            Log.e(TAG, exception.getMessage());
        }
        super.setStatusBarVisibility(true);
    }

    /**
     * Sends a GET to the remote server root with the app user agent and the HCookies cookie jar.
     * The ML identifier header from the response is stored, and init always follows on the UI
     * thread unless the call was cancelled.
     */
    private void getLoginDataFromHeaders(final Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The read and connect timeouts use the same number of seconds.
        builder.readTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT.intValue(), TimeUnit.SECONDS);
        builder.connectTimeout(SlideWebviewClient.LOGIN_DATA_HEADER_REQUEST_TIMEOUT.intValue(), TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get()
                .header("User-Agent", BuildConfig.USER_AGENT_APPEND)
                .build();
        builder.cookieJar(new HCookies());

        loginDataHeadersCall = builder.build().newCall(request);
        FirebasePerfOkHttpClient.enqueue(loginDataHeadersCall, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(!call.isCanceled()){
                    continueInitOnUiThread();
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                App.timings.addSplit("If it is available -  get login data headers, continue ");
                // Only the status and headers are read, so the body is released at once.
                response.close();
                // A non-success status skips the identifier and goes straight to init.
                if(!response.isSuccessful()){
                    continueInitOnUiThread();
                    return;
                }
                String username = response.header(SlideWebviewClient.HEADER_FIELD_ML_IDENTIFIER, null);
                // A response without the header stores null as the identifier.
                HUser.instance().setMlPluginIdentifier(context.getApplicationContext(), username);
                ALinksBase.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(this) {
                            // The last login state is updated only when the stored identifier
                            // makes the user count as logged in.
                            if (HUser.instance().isLoggedIn()) {
                                SlideWebviewClient.setLastLoginState(true);
                                HLoginState.setLastKnownStateOfLogin(true);
                            }
                        }
                    }
                });
                // This runnable is queued after the login-state runnable on the UI thread, so init
                // sees the updated state.
                continueInitOnUiThread();
            }

            private void continueInitOnUiThread(){
                try {
                    ALinksBase.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(this){
                            init();
                            }
                        }

                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    protected void loadUrlInWebView(String fullUrl) {
        // Logout-complete URLs open the logout modal. Connect URLs for a logged-out user open the
        // login modal for the login URL, the register modal for other connect pages.
        if(!isLoginModalShowing() && MLogin.instance().isLogoutCompleteUrl(fullUrl)){
            loginModal.showModal(HLoginModal.MODAL_TYPE_LOGOUT, fullUrl);
        }
        else if (!isLoginModalShowing() && MLogin.instance().isConnectUrl(fullUrl) && !HUser.instance().isLoggedIn()) {
            loginModal.showModal(MLogin.instance().isLoginUrl(fullUrl) ? HLoginModal.MODAL_TYPE_LOGIN : HLoginModal.MODAL_TYPE_REGISTER, fullUrl);
        }
        else {
            // Any other URL loads in the webview fragment, which must already have been committed
            // by msgCommitAction.
            webViewFragment.startUrlLoading(fullUrl);
        }
    }
    public FLinkWebview getWebViewFragment(){
        return webViewFragment;
    }

    @Override
    public void onConfirmButtonClicked() {
        welcomeScreenModal.hideModal();
    }

    @Override
    public void onConfigurationSelected(String configurationId) {
        HGeneralActions.onConfigurationSelected(this, configurationId);
    }


}
