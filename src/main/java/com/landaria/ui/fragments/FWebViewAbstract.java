package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.helpers.HActivityAction;
import com.landaria.helpers.HWebviewFileUpload;
import com.landaria.helpers.LoadingIndicator;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.base.ABase;
import com.landaria.ui.customviews.PageUnavailableOverlayView;
import com.landaria.ui.customviews.SwipeToRefreshView;
import com.landaria.ui.customviews.interfaces.SendEmailButtonListener;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.WebviewSetup;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.webview.interfaces.ISlideWebViewVerticalScrollListener;
import com.landaria.webview.interfaces.IWebViewToParentComm;
import com.landaria.ws.utils.UFile;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * This fragment is the content of a tab that displays a webview.
 * <p/>
 * This fragment has the following modules
 * <p/>
 * - Progress indicator
 * - Swipe to refresh
 * - Webview
 */
public abstract class FWebViewAbstract extends FTabBase implements
        ISlideWebViewVerticalScrollListener,
        SwipeRefreshLayout.OnRefreshListener,
        IWebViewToParentComm,
        IUrlNavigation, ILoginStateChanged, Observer,
        SendEmailButtonListener {

    private static final String TAG = UString.makeTag(FWebViewAbstract.class);

    /**
     * Delay before hiding the refresh loading indicator when refreshing
     */
    private final int SWIPE_TO_REFRESH_DELAY_HIDE_MS = 2000;

    // controls
    // --------------------------------------------------------------------
    private SwipeToRefreshView swipe_to_refresh;
    private RelativeLayout fullscreen_container;
    protected PageUnavailableOverlayView page_unavailable_overlay;

    // class variables
    // --------------------------------------------------------------------
    protected ISlideWebView web_view;

    // Defines whether at least one site has been loaded 
    // used to disable loading of eternal sites before the first one is loaded
    // true by default, because it's not an issue in non-modal tab
    protected boolean atLeastOneSiteLoaded = true;

    private HWebviewFileUpload mFileUploadHelper;

    private boolean loadUrlOnInit = false;

    // overall config object for this tab
    private ConfTabItem mTabInfo;

    private boolean updateByPullToRefreshLoading = false;
    private boolean firstTimeFullyLoaded = false;

    // Used to check if the main page has been loaded
    // when loading the welcome screen, if this is false, do not display loading
    private boolean isMainPageLoaded = false;

    protected HLoginState loginStateHandler;

    /**
     * Constructor
     */
    @SuppressLint("ValidFragment")
    public FWebViewAbstract(TTabItems tabItemAnchor, ConfTabItem tabInfo) {
        // Only set on this path; the no-arg constructor leaves mTabInfo null until validateTabInfo
        // runs from a subclass.
        this.tabItemAnchor = tabItemAnchor;
        mTabInfo = tabInfo;

        // Replaces a null tab config with a default ConfTabItem so later reads of mTabInfo.url and
        // preload do not hit a null object.
        validateTabInfo();
    }

    public FWebViewAbstract() {
        super();
    }

    /**
     * Adds onactivityresult support
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // mFileUploadHelper is created in init, so a result arriving before the view was created
        // would dereference null here.
        if (mFileUploadHelper.onActivityResult(requestCode, resultCode, intent))
            return;

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_content_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Handles the request to give additionnal permissions to this application
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // The file upload helper's request code is routed to it; other codes are ignored.
            case HWebviewFileUpload.REQ_CODE_WEBVIEW_FILE_UPLOAD_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                boolean permissionsGranted = grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // An empty grantResults array counts as denied, and only the first permission's
                // result is checked.
                mFileUploadHelper.onPermissionReturned(permissionsGranted);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Add this observer to login module if enabled
        if (MLogin.instance().isConnectEnabled())
            MLogin.instance().addObserver(this);
    }

    @Override
    public void onResume() {
        // web_view is assigned in init from onViewCreated, so this relies on the view existing
        // before resume.
        super.onResume();

        // Call the resume code on the webview
        web_view.onResume();

        // Check for new login-desktop state
        if (loginStateHandler != null)
            loginStateHandler.handleStateChangeWithHUserIfNecessary(getActivity(), this);
    }

    /**
     * Unlike onResume, this tolerates a destroyed or not-yet-created webview.
     */
    public void onResumeWebView() {
        if (web_view != null)
            web_view.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // No null check: onDestroy nulls web_view, so this must not run after destroy.
        web_view.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart so the fragment stops observing login changes while it is not visible.
        if (MLogin.instance().isConnectEnabled())
            MLogin.instance().deleteObserver(this);
    }

    @Override
    public void onDestroy() {
        // The webview is destroyed before the base class is torn down, and the field is nulled so
        // later guarded calls skip it.
        if (web_view != null)
            web_view.destroy();

        web_view = null;
        // A page still loading leaves the readyState poll posted.
        stopCheckReadyStatus();

        super.onDestroy();
    }

    @Override
    public void onLoginStateChanged(boolean logged) {
        refreshWebViewOnLoginStateChanged();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only Boolean notifications from MLogin are acted on; any other observable or payload is
        // ignored.
        if (o instanceof MLogin) {
            if (arg instanceof Boolean) {
                if (loginStateHandler != null) {
                    loginStateHandler.handleStateChangeIfNecessary(getActivity(), (Boolean) arg, this);
                }

            }
        }
    }

    @Override
    @Nullable
    public String getUrlForWebView() {
        // Null until the view is created: tabs are selected while their fragments are still pending.
        return web_view == null ? null : web_view.getUrl();
    }

    public String getUrlForTab() {
        return mTabInfo.url;
    }

    public boolean isTabPreload() {
        return mTabInfo.preload;
    }

    /**
     * Tells the framework that when this tab is created, we want it to load right away
     */
    @Override
    public void shouldStartUrlLoadingOnInit() {
        loadUrlOnInit = true;
    }

    @Override
    public void startUrlLoading() {
        // A load asked before the view exists runs when init makes it.
        if (web_view == null) {
            shouldStartUrlLoadingOnInit();
        } else {
            loadUrl(getUrlForTab());
        }
    }

    @Override
    public boolean onBackPress() {
        if (web_view.exitFullScreen()) return true;

        return super.onBackPress();
    }

    @Override
    public void onJsPageFinishDetected() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopCheckReadyStatus();
                    LoadingIndicator.hideLoading(FWebViewAbstract.this, true);
                }
            });
        }

    }

    @Override
    public void chromeClientFirstTimeFullyLoaded() {
        firstTimeFullyLoaded = true;
    }

    // progress change 
    // --------------------------------------------------------------------

    private Handler mProgressObtainHandler = new Handler();

    /**
     * Polls document.readyState every 100 ms by re-posting itself until stopCheckReadyStatus
     * removes it.
     */
    private Runnable mProgressObtainRunnable = new Runnable() {
        @Override
        public void run() {
            checkReadyStatus();
            // Re-posting after each check keeps the loop going; removeCallbacks only cancels the
            // pending post, not a run in progress.
            mProgressObtainHandler.postDelayed(mProgressObtainRunnable, 100);
        }
    };

    @Override
    public void onWebViewPageProgressChanged(int progress) {
        // this will prevent the loading progress status from being displayed
        if (updateByPullToRefreshLoading && firstTimeFullyLoaded)
            return;

        if (activityListener != null) {
            // display progress only if we have the ability to display it!
            if (web_view != null || !(this instanceof FLogin)) {
                activityListener.onTabContentProgress(this, mTabInfo.url, mTabInfo, progress);
            }
        }
    }

    /*
 * Implement ISlideWebViewActivityStatusListeners. This code basically deals with determining if this fragment's
 * shell activity can display a progress bar or not
 * --------------------------------------------------------------------
 */

    @Override
    public HWebviewFileUpload getFileUploadHelper() {
        return mFileUploadHelper;
    }

    @Override
    public void onToggleFullScreen(boolean enabled) {
        if (activityListener != null) {
            activityListener.onToggleFullScreen(enabled);
        }
    }

    @Override
    public RelativeLayout getFullScreenLayout() {
        return fullscreen_container;
    }

    @Override
    public UrlNavigation getUrlNav() {
        return activityListener.getUrlNav();
    }

    @Override
    public FileDownloader getFileDownloader() {
        return activityListener.getFileDownloader();
    }

    // delegate implementation for parent activity
    // --------------------------------------------------------------------

    @Override
    public void onFullscreenToggled(boolean enabled) {
        activityListener.onFullscreenToggled(enabled);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The dialog is shown without waiting; the JS side is released immediately through
        // result.cancel().
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();

        result.cancel();
        // Returning true tells the webview the alert was handled, so its default dialog is not
        // shown.
        return true;
    }

    @Override
    public void onRefresh() {
        // Set before the network check; cleared when a page finishes loading.
        updateByPullToRefreshLoading = true;

        // ensure network is available or cancel
        if (!UNetwork.isNetworkAvailable(getActivity())) {
            swipe_to_refresh.setRefreshing(false);
            return;
        }

        if (!swipe_to_refresh.isRefreshing()) {
            swipe_to_refresh.setRefreshing(true);
        }

        // Before the first full load there is nothing to reload, so only the overlay and spinner
        // are handled.
        if (firstTimeFullyLoaded) {
            // refresh the cache of the webview
            web_view.clearCache(true);

            // Refresh the page with current url of the webview
            String url = web_view.getUrl();

            // if current url could not be found, simply reload the tabbbbbbbs main url
            if (url == null)
                url = mTabInfo.url;

            // Guards against a tab config whose url is also null.
            if (url != null)
                loadUrl(url);
        }

        // hide the overlay if it was displayed
        page_unavailable_overlay.hide();

        // A handler so long running processes don't hold activity indicator (swipe to refresh)
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is always cleared after 2000 ms, whether or not the page has
                // finished.
                if (swipe_to_refresh != null)
                    swipe_to_refresh.setRefreshing(false);
            }
        }, SWIPE_TO_REFRESH_DELAY_HIDE_MS);
    }


    @Override
    public void onWebViewScrolledVertically(int scrollY) {
        activityListener.onWebViewVerticalScrolled(scrollY);
    }

    @Override
    public void onWebViewStoppedScrolling() {
        activityListener.onWebViewStoppedScrolling();
    }

    @Override
    public IUrlNavigation getUrlNavInterface() {
        return this;
    }

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation transition, Fragment dest) {

        // If first url (main page) not loaded yet, can only load that one.
        if (!atLeastOneSiteLoaded)
            return true;

        // First test if this is a url the webview in fact cannot handle
        // return true to let the chromeclient's onPageStartedLoading handle it (under external)
        if (UUrl.urlsMatchOnPath(url, mTabInfo.url) || activityListener.canLoadUrl(url, transition, dest))
            return true;

        // as a last resort, return false to let the chromeclient's onPageStartedLoading
        // decide what to do
        return false;
    }

    // UrlNav impementation
    @Override
    public boolean loadingUrl(String url, TUrlNavigation transition, Fragment destinationFragment) {
        // Navigation within the tab's own path is handled by this webview, so false is returned
        // without showing the loader.
        if (UUrl.urlsMatchOnPath(url, mTabInfo.url)) {
            return false;
        }

        LoadingIndicator.displayLoading(this);

        // forward method to parent activity
        return activityListener.loadingUrl(url, transition, destinationFragment);
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webview, String url, Fragment fragment) {

        if (getActivity() != null) {
            // Check the network connectivity on each page load
            ((ABase) getActivity()).checkNetworkConnectivity();
        }

        activityListener.onPageStartedLoading(webview, url, fragment);
        activityListener.onPageChanged(mTabInfo.url, url);

        // Display the page loading activity indicator if:
        // 1) The swipe to refresh is not active
        // 2) The main page has been loaded at least once
        // 3) The loaded url is not the mainPageURL configured on AppConfig
        if (getView() != null && !swipe_to_refresh.isRefreshing()) {
            // The very first load of mainPageURL shows no loader; later loads and other urls do.
            if (isMainPageLoaded || !UUrl.urlsMatchOnPath(url, AppConfig.instance().general.mainPageURL))
                LoadingIndicator.displayLoading(this);
        }

        // Starts the readyState polling, which is stopped on page finish or when JS completion is
        // detected.
        startCheckReadyStatus();
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webview, String url, Fragment fragment) {
        System.out.println("PAGE FINISHED LOADING :: " + url);

        // Now that something has been loaded, consider all new pages as
        // actual content pages
        atLeastOneSiteLoaded = true;

        // If the mainPageURL is configured in AppConfig, it doesn't
        // mean that it is the main page. However, for now, we do use it as such
        if (UUrl.urlsMatchOnPath(url, AppConfig.instance().general.mainPageURL))
            isMainPageLoaded = true;

        stopCheckReadyStatus();
        // A pull-to-refresh load ends here, so the progress of later loads shows again.
        updateByPullToRefreshLoading = false;
        activityListener.onPageFinishedLoading(webview, url, fragment);
    }

    @Override
    public void onReceivedError(ISlideWebView webview, int errorCode, String description, String failingURL, Fragment fragment) {
        LoadingIndicator.hideLoading(this, true);
    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(final AvailabilityStatus status) {
        // since this status was detected, we are allowed and should display a placeholder
        // instead of the WebView itself

        // show the page unavailable overlay
        // must be done within the UI context

        System.out.println("FWebViewAbstract.pageUnavailablePlaceholderDisplayed");
        // May be called off the UI thread; getActivity() is not null-checked here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPageUnavailable(status);
            }
        });
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // External browser opening is refused until the first page has loaded.
        if (!atLeastOneSiteLoaded)
            return false;
        else
            return activityListener.isExternalBrowserUrlOpeningAllowed(url);
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        // A url on this tab's own path is never treated as belonging to another tab.
        return (!UUrl.urlsMatchOnPath(url, mTabInfo.url)) ?
                activityListener.isUrlInAnotherTab(url) : false;
    }

    @Override
    public void onHTMLObtained(ISlideWebView webview, String html, Fragment fragment) {
        activityListener.onHTMLObtained(webview, html, fragment);
    }

    @Override
    public void onShareStarted(String sharingUrl) {
        activityListener.onShareStarted(sharingUrl);
    }

    @Override
    public void onShareFinished(boolean success) {
        activityListener.onShareFinished(success);
    }

    @Override
    public boolean isShareUndergoing() {
        return activityListener.isShareUndergoing();
    }

    @Override
    public boolean isLoginModalShowing() {
        return activityListener.isLoginModalShowing();
    }

    @Override
    public void sendToBackground() {
        web_view.sendToBackground();
    }

    @Override
    public void bringToForeground() {
        // does nothing by default
    }

    private boolean mStartedLoading = false;

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void onPageCommitVisible(ISlideWebView view, String url, Fragment fragment) {

        // If loading was detected through the readyState check, treat the commit
        // of the visible page as the end of loading
        if (mStartedLoading) {
            // Cleared before hiding so the readyState poll does not treat the same load as
            // finished twice.
            mStartedLoading = false;
            onJsPageFinishDetected();

            // If the page already has content, wait a bit and
            // hide the loading indicator again
            if (view.getContentHeight() > 200) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStartedLoading = false;
                        onJsPageFinishDetected();
                    }
                }, 3000);
            }
        }

        activityListener.onPageCommitVisible(view, url, fragment);
    }

    @Override
    public void onSendEmailButtonClicked() {
        HActivityAction.startSendEmail(getActivity());
    }

    // ------- FUNCTIONS -------


    // Configure tab anchor variables
    // initial state loads webview and performs setup. This is done
    // when a fragment needs to load the webview
    protected void init(View view) {
        // retrieve dependencies
        // --------------------------------------------------------------------
        web_view = (ISlideWebView) view.findViewById(R.id.webview);

        // Use cached content when available, otherwise load from the network
        ((SlideWebView) web_view).getSettings().setAppCacheEnabled(true);
        ((SlideWebView) web_view).getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // retrieve views
        swipe_to_refresh = (SwipeToRefreshView) view.findViewById(R.id.swipe_to_refresh_container);
        // These views must be assigned before setupWebView and setupPullToRefresh, which read
        // them.
        fullscreen_container = (RelativeLayout) view.findViewById(R.id.fullscreen);
        page_unavailable_overlay = (PageUnavailableOverlayView) view.findViewById(
                R.id.page_unavailable_overlay_content_view);
        // Created with getActivity() at view creation, so it is tied to the current activity
        // instance.
        mFileUploadHelper = new HWebviewFileUpload(getActivity(), this);

        // Keep track of the login state if the login module is enabled
        if (MLogin.instance().isConnectEnabled()) {
            loginStateHandler = new HLoginState(HUser.instance().isLoggedIn());
        }

        // set object internal variables
        // --------------------------------------------------------------------

        // configure the page unavailable overlay behavior
        page_unavailable_overlay.setRefreshListener(this);
        page_unavailable_overlay.setSendEmailButtonListener(this);

        // configure the webview
        setupWebView();

        // swipe to refresh
        setupPullToRefresh();

        /*
         * This fragment might have being used without providing the initial anchor and config.
         * This works when only developing children fragments.
         */
        if (mTabInfo != null) {

            // Condition of this statement prevents webview from being loaded more than once
            // (if that case ever occurs)
            if (loadUrlOnInit) {
                // Only loads when shouldStartUrlLoadingOnInit was called before the view was
                // created; otherwise startUrlLoading triggers it later.
                loadUrl(mTabInfo.url);
            }

            // set the background color which will show up
            // before or while the webview loads the new url
            if (UString.stringExists(mTabInfo.backgroundColor)) {
                try {
                    // A malformed color string is logged and ignored, and the webview keeps its
                    // default background.
                    web_view.setBackgroundColor(Color.parseColor(mTabInfo.backgroundColor));
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    // Prevents crashing from occurring here if background color is wrong
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    protected void loadUrl(String url) {
        if (getActivity() != null) {
            // Without a cached app, an offline start shows the overlay, but the load is still
            // attempted below.
            if (!AppConfig.instance().general.isCached) {
                if (!UNetwork.isNetworkAvailable(getActivity())) {
                    showPageUnavailable(AvailabilityStatus.UNAVAILABLE_NO_CONNECTION);
                }
            }
        }

        // load the anchor url when it exists.
        if (UString.stringExists(url) && web_view != null) {
            web_view.loadUrl(url);
        }
    }

    // will validate that fields in the tabInfo object have valid
    // data which allows the tab to function properly
    protected void validateTabInfo() {
        if (mTabInfo == null) {
            mTabInfo = new ConfTabItem();
            // A fresh ConfTabItem only gets its fields validated when no config was supplied.
            mTabInfo.validateFields();
        }
    }

    protected void startCheckReadyStatus() {
        // The first check runs synchronously on the calling thread; later checks are posted to the
        // handler.
        mProgressObtainRunnable.run();
    }

    protected void stopCheckReadyStatus() {
        mProgressObtainHandler.removeCallbacks(mProgressObtainRunnable);
    }

    protected void showPageUnavailable(AvailabilityStatus status) {

        // hide the loading indicator
        LoadingIndicator.hideLoading(this, false);

        // the tab info object cannot be null
        if (mTabInfo != null) {
            // send the status received to the overlay view
            page_unavailable_overlay.show(getActivity(), mTabInfo.url, status,
                    UrlNavigation.isInternalUri(Uri.parse(mTabInfo.url)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
        }
    }

    public void hidePageUnavailable() {
        page_unavailable_overlay.hide();
    }

    protected void refreshWebViewOnLoginStateChanged() {
        // This reads web_view.getUrl() before the null check below.
        System.out.println("Refreshing page on login state changed :: " + web_view.getUrl());

        // Reload the current page of the webview
        if (web_view != null) {
            web_view.stopLoading();
            web_view.reload();
        }
    }

    /**
     * Checks the document readyState of the webview
     */
    private void checkReadyStatus() {
        injectProgressObtainBridge(web_view);

        if (web_view != null) {
            // The result comes back as a JSON string such as "\"loading\"", so the quotes are
            // stripped before comparing.
            web_view.evaluateJavascript("document.readyState", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                    // remove quotes around string
                    String status = s.replaceAll("\"", "");

                    // The indicator is shown only on the first "loading" seen for a load, so
                    // repeated polls do not stack it.
                    if (!mStartedLoading && status.equals("loading")) {
                        mStartedLoading = true;
                        LoadingIndicator.displayLoading(FWebViewAbstract.this);
                    }

                    // when interactive, content displayed is at least usable
                    if (status.equals("interactive") || (mStartedLoading && status.equals("complete"))) {
                        mStartedLoading = false;
                        onJsPageFinishDetected();
                    }
                }
            });
        }
    }

    private void injectProgressObtainBridge(ISlideWebView webview) {
    }

    /**
     * Setup the weview (settings and behavior) a webview
     * should always be configured always the same way.
     * Only the parameters are dynamic.
     */
    private void setupWebView() {

        // create the file that will cache the webview's cache
        File webviewFile = new File(UFile.getStorage(getActivity()) + File.separator +
                "webviewCache");

        // mkdir creates only the last directory and its result is not checked; WebviewSetup
        // receives the path regardless.
        if (!webviewFile.exists()) {
            webviewFile.mkdir();
        }

        //call the webview configuruer with passed call backs
        WebviewSetup webviewSetup = new WebviewSetup();
        webviewSetup.setupWebView(getActivity(), web_view, this, webviewFile, this);
    }

    /**
     * Configures the swipe to refresh inside this framgne
     */
    private void setupPullToRefresh() {
        // if pull to refresh is enabled on this app
        if (AppConfig.instance().navigation.androidPullToRefresh) {
            swipe_to_refresh.setEnabled(true);
        } else {
            swipe_to_refresh.setEnabled(false);
            // With pull-to-refresh disabled, no scroll callback or refresh listener is attached.
            return;
        }

        // Callback to prevent swiping down on swipetorefresh layout unless
        // the webview is scrolled to the top
        swipe_to_refresh.setCanChildScrollUpCallback(new SwipeToRefreshView.CanChildScrollUpCallback() {
            @Override
            public boolean canSwipeRefreshChildScrollUp() {
                if (web_view != null) {
                    int scrollY = web_view.getScrollY();

                    System.out.println("SCROLL Y :: " + scrollY);
                    // Refresh is only allowed when the webview is at the top; any positive scroll
                    // lets the webview scroll instead.
                    return scrollY > 0;
                }

                return false;
            }
        });

        swipe_to_refresh.setOnRefreshListener(this);
    }

}
