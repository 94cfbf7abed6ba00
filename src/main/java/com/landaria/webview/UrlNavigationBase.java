package com.landaria.webview;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.config.entities.ConfRegexIEItem;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.HIntentLink;
import com.landaria.injecting.HCodeInjecting;
import com.landaria.loginregister.MLogin;
import com.landaria.redirect.HRedirect;
import com.landaria.redirect.IRedirect;
import com.landaria.redirect.TRedirect;
import com.landaria.share.HShare;
import com.landaria.share.IShare;
import com.landaria.share.TShare;
import com.landaria.ui.fragments.FLogin;
import com.landaria.utils.UIntents;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.interfaces.ISlideWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract class meant for processing (loading in the correct
 * place within the App) the URLs provided by <b>shouldOverrideUrlLoading()</b> and
 * <b>onPageStarted()</b>
 * <p/>
 */
public abstract class UrlNavigationBase {

    private final String TAG = UString.makeTag(UrlNavigationBase.class);
    private Context mCtx;

    public UrlNavigationBase(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * <p>This method is designed to handle the common loading of a URL
     * which required interception (to check if intercept is required o not,
     * use shouldOverrideUrlLoading() method)</p>
     * Using this method will manually intercept the URL to determine the next action.
     */
    public boolean shouldOverrideUrlLoadingNoIntercept(final ISlideWebView view, final String url, boolean handleFragmentAndAction,
                                          final IUrlNavigation parent, final Fragment frag) {
        // Returning false lets the WebView load the URL itself, and true means this class consumed
        // it. A null URL is left to the WebView.
        if (url == null) {
            return false;
        }

        // Bundled assets and about: pages always load in place, before any share, redirect or
        // routing rule is checked.
        if (url.startsWith("file:///android_asset/") || url.startsWith("about:")) {
            // local file. Asset handling
            return false;
        }

        final Uri newUrlUri = Uri.parse(url);

        // links that can be shared through native apps
        if (HShare.canShareLink(url)) {

            // While a share is in progress, further share links are swallowed rather than loaded
            // or shared a second time.
            if (parent.isShareUndergoing()) {
                // skip intercepting if there is an active share process
                return true;
            }

            // The share is marked as started before the native share is launched, so a repeated
            // tap arriving meanwhile hits the check above.
            parent.onShareStarted(url);

            Log.d(TAG, "shouldOverrideUrl :: Loading SHARE EVENT [" + url + "]");
            HShare.parseUrlAndPerformNativeShare(mCtx, url,
                    new IShare() {
                        @Override
                        public void shareSuccess(TShare type) {
                            HAnalytics.instance().trackShare(type.getHumanreadableName(), url);
                            parent.onShareFinished(true);
                        }

                        @Override
                        public void shareFailed(TShare type) {
                            parent.onShareFinished(false);
                        }
                    }
            );
            return true;
        }

        /*
         * Checks if it is a special hard redirect.
         * Such URLs simply load the action handler (e.g. Share) and do NOT change the web URL.
         */
        TRedirect redirect = HRedirect.getType(url);
        // Every recognised redirect type is consumed, so the page URL never changes for these.
        if (redirect != null) {
            if (redirect == TRedirect.SHARE) {
                HRedirect.performNativeShare(mCtx, url);
                parent.onShareStarted(url);
            } else if (redirect == TRedirect.URL) {
                // The redirect's query parameters, first value each: "url" is the one to open.
                Map<String, String> urlParams = new HashMap<>();
                for (Map.Entry<String, List<String>> param : UUrl.getQueryParams(url).entrySet()) {
                    urlParams.put(param.getKey(), param.getValue().get(0));
                }
                // Only a Context that implements IRedirect receives the URL redirect. Otherwise
                // the URL is still consumed, with no effect.
                if (mCtx instanceof IRedirect) {
                    ((IRedirect) mCtx).onRedirectRequired(redirect, urlParams);
                }
            } else {
                HRedirect.performNativeAlerts(mCtx, redirect);
            }

            return true;
        }

        if (HIntentLink.handle(mCtx, url)) {
            // this specific intent was handled by the helper, we don't want to overwrite
            return true;
        }

        // A null fragment or the login fragment skips the other-tab check and keeps handling the
        // URL itself.
        if (frag != null && !(frag instanceof FLogin)) {
            if (parent.isUrlInAnotherTab(url)) {
                return true;
            }
        }

        // Connect and logout-complete URLs, and anything loaded while the login modal is up, count
        // as internal even on a foreign host.
        boolean isInternal = MLogin.instance().isConnectUrl(url) || MLogin.instance().isLogoutCompleteUrl(url) ||
                parent.isLoginModalShowing() || isInternalUri(newUrlUri);

        // External links go to the browser before the per-screen check below, so canLoadUrl never
        // sees them when browser opening is allowed.
        if (!isInternal && parent.isExternalBrowserUrlOpeningAllowed(url)) {
            UIntents.openLinkInBrowser(mCtx, newUrlUri);
            Log.d(TAG, "shouldOverrideUrl :: Loading url in EXTERNAL BROWSER [" + url + "]");
            return true;
        }

        AppConfig config = AppConfig.instance();

        // The URL is consumed only when the parent refuses it and the config says such links open
        // in a new screen. A refusal alone falls through to loading here.
        if (!parent.canLoadUrl(newUrlUri.toString(),
                isInternal
                        ? TUrlNavigation.INTERNAL
                        : TUrlNavigation.EXTERNAL, frag) &&
                config.navigation.isOpenLinkInNewScreen(isInternal)) {

            Log.d(TAG, "shouldOverrideUrl :: Loading url in ANOTHER SCREEN [" + url + "]");
            return true;
        }

        // Login URLs are consumed instead of loading in this WebView.
        if (MLogin.instance().isLoginUrl(url)) {
            return true;
        }

        Log.d(TAG, "shouldOverrideUrl :: Loading url in HERE [" + url + "]");
        // The parent decides whether the WebView goes on to load the URL.
        return parent.loadingUrl(url,
                isInternal
                        ? TUrlNavigation.INTERNAL
                        : TUrlNavigation.EXTERNAL, frag);
    }


    /**
     * Method that receives the url
     */
    public boolean shouldOverrideUrlLoading(ISlideWebView view, String url, boolean handleFragAndAction,
                                            IUrlNavigation parent, Fragment frag) {

        // An empty URL is treated like null and left to the WebView.
        if (url == null || url.isEmpty()) {
            return false;
        }

        // This always passes false for the fragment-and-action flag, whatever the caller gave.
        if (shouldOverrideUrlLoadingNoIntercept(view, url, false, parent, frag)) {
            return true;
        }

        return false;
    }



    public boolean shouldOverrideUrlLoading(ISlideWebView view, String url,
                                            IUrlNavigation interceptor, Fragment frag) {
        return shouldOverrideUrlLoading(view, url, false, interceptor, frag);
    }


    /**
     * The event that's triggered when a page starts loading
     */
    public void onPageStarted (ISlideWebView view, final String url,
                               IUrlNavigation onHTMLReadyListener, Fragment frag) {

        if (onHTMLReadyListener != null) {
            // Injection at page start only runs when a listener is present.
            onHTMLReadyListener.onPageStartedLoading(view, url, frag);

            if (canInjectCodeOnPageStart()) {
                performInjections(view, url);
            }
        }
    }

    /**
     * The event that's triggered when a page finishes loading
     */
    public void onPageFinished(ISlideWebView view, String url,
                                  IUrlNavigation onHTMLReadyListener, Fragment frag) {

        ConfLogin confLogin = AppConfig.instance().login;
        // Logout detection needs the whole URL to match the pattern (matches(), not find()), or an
        // exact entry in the complete-message list.
        if (confLogin.isEnabled && confLogin.logoutPattern != null) {
            Matcher pat = confLogin.logoutPattern.matcher(url);
            if (pat.matches() || confLogin.logoutCompleteStringMessages.contains(url)) {
                MLogin.instance().onUserManuallyLoggedOut();
            }
        }

        // Hands the page's DOM to the "HtmlViewer" bridge (DOMGatheringBridge.showHTML).
        view.runJavascript("window.HtmlViewer.showHTML('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');");

        if (canInjectCodeOnPageFinished()) {
            performInjections(view, url);
        }


        if (onHTMLReadyListener != null) {
            onHTMLReadyListener.onPageFinishedLoading(view, url, frag);
        }

        // Cookies are synced last, after the listener has handled the finished page.
        HCookies.sync();
    }

    /**
     * The event that's triggered one time when a page starts showing its content
     */
    public void onPageCommitVisible (ISlideWebView view, String url,
                                        IUrlNavigation onHTMLReadyListener,
                                        Fragment frag) {

        if (onHTMLReadyListener != null) {
            onHTMLReadyListener.onPageCommitVisible(view, url, frag);
        }
    }

    /**
     * The event that's triggered if receiving an error for a resource load
     */
    public void onReceivedError(ISlideWebView view, int errorCode,
                                   String description, String failingUrl,
                                   IUrlNavigation onHTMLReadyListener, Fragment frag) {

        Log.e(TAG, "onReceivedError:: errorCode -> " + errorCode + " failingUrl -> " + failingUrl);
        // Loading is stopped before the listener is told, so its error handling starts from a
        // halted page.
        view.stopLoading();

        if (onHTMLReadyListener != null) {
            onHTMLReadyListener
                    .onReceivedError(view, errorCode,
                            description, failingUrl, frag);
        }
    }


    /**
     * Function that defines if the entity which overrides this function can inject code
     * or let Slide handle it.
     */
    public abstract boolean canInjectCodeOnPageStart ();

    /**
     * Function that defines if the entity which overrides this function can inject code
     * or let Slide handle it.
     */
    public abstract boolean canInjectCodeOnPageFinished();


    /**
     * Performs code injection for Javascript and CSS code
     */
    protected void performInjections(final ISlideWebView view, final String url) {
        // default empty injections
        HCodeInjecting.instance().injectRawCSS(view, "");
        HCodeInjecting.instance().injectRawJS(view, "");

        // The URL-specific injection runs after the default ones.
        HCodeInjecting.instance().injectFromURL(view, url);
    }

    /***  URL Section ***/

    /**
     * Checks if a URI entity is internal or external
     */
    public static boolean isInternalUri(final Uri uri) {
        String scheme = uri.getScheme();
        // Only http and https can be internal. Mailto, tel, custom schemes and scheme-less URIs
        // are always external.
        boolean isHttpLink = scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));

        if (!isHttpLink) {
            return false;
        }

        ArrayList<ConfRegexIEItem> rules = AppConfig.instance().regexIE.rules;
        String stringToMatch = uri.toString();
        // Rules are tried in order and the first full-string match decides. Earlier rules take
        // precedence over later ones and over the domain check.
        if (rules.size() > 0) {
            for (int i = 0, total = rules.size(); i < total; i++) {
                Pattern pattern = rules.get(i).regexPattern;
                if (pattern != null && pattern.matcher(stringToMatch).matches()) {
                    return rules.get(i).isInternal;
                }
            }
        }

        final String curDomain = uri.getHost();
        final String mainDomain = Uri.parse(AppConfig.instance().general.mainPageURL).getHost();
        // Without a matching rule, the host must equal the main page host or be a subdomain of it.
        // Because of the leading dot, a host that merely ends with the same characters, with no
        // dot before them, stays external. A null host is external.
        return (curDomain != null) &&
                (curDomain.equals(mainDomain) || curDomain.endsWith("." + mainDomain));
    }
}
