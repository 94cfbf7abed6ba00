/*
 * Connects WebView page events to UrlNavigation and its IUrlNavigation listener, adding analytics
 * and performance tracking. URL loading decisions are delegated, page starts set the status bar
 * color, and page finishes can fetch the configured server root with a shared cookie jar to read a
 * plugin header and then compare the login state with the last known one. That state is held in a
 * static field shared by every instance, saved to SharedPreferences, reloaded by each constructor,
 * and a change is reported to the hosting ABase activity on the UI thread. The context must be an
 * ABase, and it must implement IMainCommunicator when no UrlNavigation is passed.
 */
package com.landaria.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.landaria.BuildConfig;
import com.landaria.config.entities.AppConfig;
import com.landaria.helpers.HAnalytics;
import com.landaria.helpers.HPerfomance;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.ui.activities.base.ABase;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.interfaces.ISlideWebView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SlideWebviewClient extends WebViewClient {

    /**
     * Seconds; used for both the read and the connect timeout of the header request.
     */
    public static final Integer LOGIN_DATA_HEADER_REQUEST_TIMEOUT = 30;
    public static final String HEADER_FIELD_ML_IDENTIFIER = "ml_username";
    public static final String HEADER_FIELD_ML_AVAILABLE = "ml_available";
    public static final String FAKE_ONE_SIGNAL_USER_ID = "-1";
    public static final String LOGIN_STATE_PREF = "login_state_prefs";
    public static final String LOGIN_STATE_BOOLEAN = "login_state";
    /**
     * Static, so every instance shares it; each constructor overwrites it with the stored value.
     */
    private static boolean lastLoginState;

    private UrlNavigation mUrlNavigation;
    private IUrlNavigation mUrlNavigationListener;
    private ILoginStateChanged mLoginStateListener;
    private Fragment mFrag;

    private Context mCtx;
    /**
     * Cookie jar for the header request, separate for each client instance.
     */
    private HCookies mCookies = new HCookies();

    public SlideWebviewClient(Context context, UrlNavigation nav, IUrlNavigation navListener, Fragment frag) {
        super();
        mCtx = context;
        mUrlNavigation = nav;
        mUrlNavigationListener = navListener;
        mFrag = frag;
        // Throws ClassCastException if the context is not an ABase.
        mLoginStateListener = (ABase)context;

        lastLoginState = loadLastLoginState();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mUrlNavigation == null) {
            // Fetched lazily from the context, which must implement IMainCommunicator.
            mUrlNavigation = ((IMainCommunicator)mCtx).getUrlNav();
        }

        // Tracking is started here and again in onPageStarted, and stopped in onPageFinished.
        HPerfomance.instance().startUrlTracking(url);

        return mUrlNavigation.shouldOverrideUrlLoading((ISlideWebView) view, url, mUrlNavigationListener, mFrag);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url, boolean reload) {
        if (mUrlNavigation == null) {
            mUrlNavigation = ((IMainCommunicator)mCtx).getUrlNav();
        }

        HPerfomance.instance().startUrlTracking(url);

        // A true result tells WebView not to load the URL itself; SlideWebView.reload calls this
        // with reload set to true.
        return mUrlNavigation.shouldOverrideUrlLoading((ISlideWebView) view, url, reload, mUrlNavigationListener, mFrag);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setStatusBarColor(url);
        super.onPageStarted(view, url, favicon);
        HAnalytics.instance().trackPageOpen(url);
        HPerfomance.instance().startUrlTracking(url);

        if (mUrlNavigation != null) {
            // Unlike the URL-loading paths, page events that arrive before a UrlNavigation exists
            // are dropped.
            mUrlNavigation.onPageStarted((ISlideWebView) view, url, mUrlNavigationListener, mFrag);
        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // One header request per finished page, and only when the network is up and the plugin is
        // enabled in the config.
        if (UNetwork.isNetworkAvailable(mCtx)) {
            if (AppConfig.instance().general.isMlPluginAvailable) {
                getLoginDataFromHeaders(view);
            }
        }

        HPerfomance.instance().stopUrlTracking(url);

        if (mUrlNavigation != null) {
            mUrlNavigation.onPageFinished((ISlideWebView) view, url, mUrlNavigationListener, mFrag);
        }

        super.onPageFinished(view, url);
    }

    @Override
    @RequiresApi(Build.VERSION_CODES.M)
    public void onPageCommitVisible(WebView view, String url) {
        if (mUrlNavigation != null) {
            mUrlNavigation.onPageCommitVisible((ISlideWebView) view, url, mUrlNavigationListener, mFrag);
        }
        super.onPageCommitVisible(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String method = request.getMethod();

        // Non-GET requests such as POST return null, so WebView loads them itself.
        if (method == null || !method.equalsIgnoreCase("GET")) {
            return null; // only handle GETs
        }

        Uri url = request.getUrl();
        // startsWith("http") admits both http and https.
        if (url == null || !url.getScheme().startsWith("http")) {
            return null; // only http(s) URLs
        } else {

            // This class does not override the String overload, so the base WebViewClient answers
            // and returns null.
            return shouldInterceptRequest(view, url.toString());
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mUrlNavigation != null) {
            mUrlNavigation.onReceivedError((ISlideWebView) view, errorCode, description, failingUrl, mUrlNavigationListener, mFrag);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Turns the newer error callback into the older signature so both are reported the same
        // way.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    private void setStatusBarColor(String url) {
        int color;

        // Skipped when the context is not an Activity, before Lollipop (where setStatusBarColor
        // does not exist), or when there are no tabs.
        if (!(mCtx instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                (AppConfig.instance().tab.items == null || AppConfig.instance().tab.items.size() <= 0)) {
            return;
        }
            
        // Internal URLs use statusBarColor and others externalLinksStatusBarColor;
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        if (UrlNavigationBase.isInternalUri(Uri.parse(url))) {
            color = Color.parseColor(AppConfig.instance().styling.statusBarColor);
        } else {
            color = Color.parseColor(AppConfig.instance().styling.externalLinksStatusBarColor);
        }
        //Set status bar color
        if (UUrl.urlsMatchOnPath(AppConfig.instance().tab.items.get(0).url, url) && !UString.stringExists(AppConfig.instance().tab.items.get(0).statusBarColor)) {
            Window window = ((Activity) mCtx).getWindow();
            // The translucent flag must be cleared and the system-bar-background flag set for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    private void getLoginDataFromHeaders(final WebView view) {

        // A new OkHttpClient is built for every call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);
        builder.connectTimeout(LOGIN_DATA_HEADER_REQUEST_TIMEOUT, TimeUnit.SECONDS);

        final Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get()
                .header("User-Agent", BuildConfig.USER_AGENT_APPEND)
                .build();

        Call call;

        // As an OkHttp CookieJar, mCookies supplies the cookies sent with the request and receives
        // any the response sets.
        builder.cookieJar(mCookies);

        OkHttpClient client = builder.build();

        call = client.newCall(request);
        // The call runs asynchronously, and its callbacks arrive on an OkHttp worker thread.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged, and the login state is left unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the status and headers are read, so the body is released at once.
                response.close();
                if (!response.isSuccessful()) {
                    return;
                }
                // When the header is missing the empty string is stored as the identifier.
                String mlUsername = response.header(HEADER_FIELD_ML_IDENTIFIER, "");
                HUser.instance().setMlPluginIdentifier(view.getContext().getApplicationContext(), mlUsername);

                try{
                    // Posted to the view's thread so that the comparison and the listener call run
                    // on the UI thread.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(this){
                                // Only a change is acted on: with false stored and the user now
                                // logged in, true is saved and reported; the next page with the
                                // user still logged in does nothing.
                                if (lastLoginState != HUser.instance().isLoggedIn()){
                                    lastLoginState = HUser.instance().isLoggedIn();
                                    saveLastLoginState(lastLoginState);
                                    mLoginStateListener.onLoginStateChanged(lastLoginState);
                                }
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setLastLoginState(boolean loginState) {
        // Changes only the shared field; the saved preference is not touched.
        lastLoginState = loginState;
    }

    public static boolean getLastLoginState() {
        return lastLoginState;
    }

    private void saveLastLoginState(boolean loginState) {
        SharedPreferences prefs = mCtx.getSharedPreferences(LOGIN_STATE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOGIN_STATE_BOOLEAN, loginState);
        // apply writes the preference asynchronously.
        editor.apply();
    }

    private boolean loadLastLoginState() {
        // Returns false when nothing has been stored yet.
        return mCtx.getSharedPreferences(LOGIN_STATE_PREF, Context.MODE_PRIVATE).getBoolean(LOGIN_STATE_BOOLEAN, false);
    }

}
