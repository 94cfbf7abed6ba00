/*
 * Shows a single url in a web view with a footer whose buttons depend on the fragment arguments,
 * the app config and the host activity. The host must implement ILinkCommunicator, which is
 * checked at attach, and it supplies the footer's back, share and browser back/forward listeners.
 * init reads the argument bundle, builds the footer, records the page open and then loads the url.
 * After that, the host drives history and button states through the public methods, which all act
 * on the same web view. Subclasses such as FLogin reuse init and get a reduced footer.
 */
package com.landaria.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.LoadingIndicator;
import com.landaria.share.HShare;
import com.landaria.ui.customviews.AppFooter;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;

/**
 * This class is built for webview in a link-like mode.
 * Such a link can be either:
 * Modal  - means that its a plan WebView.
 * Modeless - means that AppFooter will be changed back/share buttons.
 * <p>
 * Intended to be sub-classed as well..
 */
public class FLinkWebview extends FWebViewAbstract {
    /**
     * Argument keys read in init. The url is expected to be present, while the booleans fall back
     * to defaults: true for back, forward and nav, false for the two inhibit flags.
     */
    public static final String BUNDLE_URL = "url";


    public static final String BUNDLE_TYPE = "url_type";
    // footer stuff
    public static final String BUNDLE_BROWSER_HAS_BACK = "browser_has_back";
    public static final String BUNDLE_BROWSER_HAS_FW = "browser_has_fw";
    public static final String BUNDLE_SHOW_BROWSER_NAV = "show_browser_nav";
    public static final String BUNDLE_FORCE_INHIBIT_SHARE_ICON = "inhibit_share_icon";
    public static final String BUNDLE_FORCE_INHIBIT_BACK_BTN = "inhibit_back_btn";


    // - M E M B E R S   A N D   U N I S

    // basic that will always exists
    private SlideWebView webView;
    protected String mUrl;
    protected TUrlNavigation mUrlType;


    // tab stuff
    protected boolean mBrowserHasBack = true;
    /**
     * init overwrites these field defaults from the bundle, where the two inhibit flags default to
     * false rather than true.
     */
    protected boolean mBrowserHasFw = true;
    protected boolean mShowBrowserNav = true;
    protected boolean mInhibitShareIcon = true;
    protected boolean mInhibitBackBtn = true;

    // communication with host activity
    protected ILinkCommunicator linkActivityListener;

    // generic features
    private AppFooter footer;

    /**
     * Shares the page currently shown in the web view, which may differ from mUrl once the user
     * has navigated inside it.
     */
    private View.OnClickListener mFooterShareClickCallback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HShare.shareLink(FLinkWebview.this.getActivity(), webView.getUrl());
        }
    };

    // - V I E W   C Y C L E

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_link_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host without ILinkCommunicator fails at once, so the later footer setup
        // can use linkActivityListener without null checks.
        if (!(context instanceof ILinkCommunicator)) {
            throw new ClassCastException(context.toString()
                    + " must implement ILinkCommunicator");
        }

        linkActivityListener = (ILinkCommunicator) context;
    }

    /**
     * Older platforms call only this overload, so it repeats the same check and assignment.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof ILinkCommunicator)) {
            throw new ClassCastException(activity.toString()
                    + " must implement ILinkCommunicator");
        }
        linkActivityListener = (ILinkCommunicator) activity;
    }

    @Override
    public boolean canLoadUrl(String targetUrl, TUrlNavigation tUrlNavigation, Fragment fragment) {
        // A target whose path matches this fragment's own url is always allowed. Any other target
        // is decided by the host listener.
        if (UUrl.urlsMatchOnPath(targetUrl, mUrl)) {
            return true;
        }
        return activityListener.canLoadUrl(targetUrl, tUrlNavigation, fragment);

    }


    /**
     * This function is NEEDED since we are a fragment! and we have a diff
     * page_unavailable_overlay popup handling.
     *
     * @param status -
     */
    @Override
    protected void showPageUnavailable(IUrlNavigation.AvailabilityStatus status) {
        LoadingIndicator.hideLoading(this, false);
        if (mUrl != null) {
            page_unavailable_overlay.show(getActivity(), mUrl, status, UrlNavigation.isInternalUri(Uri.parse(mUrl)) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
        }
    }


    /**
     * @param isVisible if to hide/show browser navigation buttons in footer.
     */
    public void setFooterVisibilityBrowserNavigationButtons(boolean isVisible) {
        // These footer setters do nothing until init has found the footer.
        if (footer != null) {
            footer.setVisibilityBrowserNavigationButtons(isVisible);
        }
    }

    public void setBrowserBackBtnState(boolean enabled) {
        if (footer != null) {

            footer.setBrowserBackState(enabled);
        }

    }


    public void setBrowserFwBtnState(boolean enabled) {
        if (footer != null) {
            footer.setBrowserFwState(enabled);
        }
    }

    public void goBackOrForwardWebViewHistory(int steps) {
        // Negative steps go back and positive steps go forward. For example, -2 moves two entries
        // back only if the history holds them; otherwise nothing happens.
        if (webView.canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
        }
    }

    public void startUrlLoading(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goForward() {
        webView.goForward();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public int getHistorySize() {
        // Copies the back/forward list on each call, so the size reflects the history at that
        // moment.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        return mWebBackForwardList.getSize();
    }

    public WebBackForwardList getWebBackForwardList() {
        return webView.copyBackForwardList();
    }

    public void setFooterVisibility(boolean isVisible) {
        // Uses GONE rather than INVISIBLE so the hidden footer frees its layout space. Unlike the
        // setters above, this method expects init to have set footer.
        if (isVisible) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads the original url.
     */
    @Override
    protected void refreshWebViewOnLoginStateChanged() {
        // Reloads mUrl rather than the page currently shown, so any navigation inside the web view
        // is dropped after a login change.
        UDebug.log("REFRESHING PAGE :: FLinkWebview :: Original url :: " + mUrl);
        web_view.loadUrl(mUrl);
    }

    private void setFooterVisibilityDecorations(boolean isVisible) {
        if (footer != null) {
            footer.setVisibilityTopSeparator(isVisible);
            // The shadow lives in the fragment's view, so it is skipped while getView returns
            // null; the top separator is still updated.
            View parent = getView();
            if (parent != null) {
                View footerShadow = parent.findViewById(R.id.app_footer_shadow);

                if (isVisible) {
                    footerShadow.setVisibility(View.VISIBLE);
                } else {
                    footerShadow.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void init(View view) {
        // parents inits
        super.validateTabInfo();
        super.init(view);
        // The cast needs the web view created by super.init, so it must come after that call.
        webView = (SlideWebView) web_view;

        // receive data
        Bundle args = getArguments();

        // getArguments must be non-null here. A missing url stays null, and showPageUnavailable
        // then shows no overlay.
        mUrl = args.getString(BUNDLE_URL);
        mUrlType = (TUrlNavigation) args.getSerializable(BUNDLE_TYPE);


        // tab stuff
        mBrowserHasBack = args.getBoolean(BUNDLE_BROWSER_HAS_BACK, true);
        mBrowserHasFw = args.getBoolean(BUNDLE_BROWSER_HAS_FW, true);
        mShowBrowserNav = args.getBoolean(BUNDLE_SHOW_BROWSER_NAV, true);
        mInhibitShareIcon = args.getBoolean(BUNDLE_FORCE_INHIBIT_SHARE_ICON, false);
        mInhibitBackBtn = args.getBoolean(BUNDLE_FORCE_INHIBIT_BACK_BTN, false);

        // backButtonBar gates every footer button below except the login cancel button.
        boolean backButtonBar = AppConfig.instance().navigation.androidBackButtonBar;
        boolean isLoginPage = this instanceof FLogin;

        // footer generic
        footer = (AppFooter) view.findViewById(R.id.app_footer);

        if (isLoginPage && AppConfig.instance().login.showConnectScreenBackBtn) {
            footer.showLoginCancelButton();
        }

        if (!mInhibitBackBtn && backButtonBar) {
            footer.hasBackBtn(linkActivityListener.getFooterBackClickListener());
        }

        if (AppConfig.instance().navigation.shareButton && !mInhibitShareIcon && backButtonBar) {
            footer.hasShareBtn(linkActivityListener.getFooterShareClickListener());
        }

       // The separator and shadow follow whatever visibility the footer has after its buttons were
       // added.
       setFooterVisibilityDecorations(footer.isVisible());

        // footer browser navigation stuff (not shown on the login page)
        if (mShowBrowserNav && backButtonBar && (!isLoginPage)) {


            footer.hasBrowserNav(linkActivityListener.getFooterBrowserBackClickListener(), linkActivityListener.getFooterBrowserFwClickListener());
            // Back state comes from the bundle, while forward starts disabled because a freshly
            // opened page has no forward history.
            setBrowserBackBtnState(mBrowserHasBack);
            setBrowserFwBtnState(false);
            Log.d("FLinkWebView",mUrl);
            // Browser nav buttons are hidden for urls that UrlNavigation treats as internal and
            // shown for all others.
            setFooterVisibilityBrowserNavigationButtons(UrlNavigation.isInternalUri(Uri.parse(mUrl))?false:true);

        }


        // Only a non-empty url is tracked. It also gets this fragment's own share callback, which
        // is set after the host's share button from above.
        if (UString.stringExists(mUrl)) {
            HAnalytics.instance().trackPageOpen(mUrl);
            if (AppConfig.instance().navigation.shareButton && !mInhibitShareIcon && backButtonBar) {
                footer.hasShareBtn(mFooterShareClickCallback);
            }
        }


        // init the url which we're gonna load
        super.loadUrl(mUrl);
    }

}
