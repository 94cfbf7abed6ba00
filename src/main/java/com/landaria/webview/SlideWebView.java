/*
 * A WebView implementing ISlideWebView that reports vertical scroll deltas and touch ends to a
 * listener, and keeps the clients it is given so that reload and exitFullScreen can be routed to
 * SlideWebviewClient and SlideWebChromeClient. Every constructor installs a key listener that
 * turns the hardware back key into history navigation. reload first asks the client's URL handling
 * whether to take over the current URL, and reloads normally only if it does not. Input
 * connections are prepared with a null input type and an IME action that depends on the
 * login-on-start config and the user's login state.
 */
package com.landaria.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.config.entities.AppConfig;
import com.landaria.loginregister.HUser;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.webview.interfaces.ISlideWebViewVerticalScrollListener;

public class SlideWebView extends WebView implements ISlideWebView {

    private static final String TAG = UString.makeTag(SlideWebView.class);

    /**
     * Stays null until setVerticalScrollListener; while null, scroll and touch events send no
     * notifications.
     */
    private ISlideWebViewVerticalScrollListener mVerticalScrollCallback;
    private WebChromeClient mChromeClient;
    private WebViewClient mClient;

    public SlideWebView(Context context) {
        super(context);
        configureNavigatingBackInHistory();
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureNavigatingBackInHistory();
    }

    public SlideWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureNavigatingBackInHistory();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        super.clearCache(includeDiskFiles);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mVerticalScrollCallback != null) {
            // t - oldt is the signed vertical step: scrolling from 100 to 130 reports 30, and
            // scrolling back reports -30.
            mVerticalScrollCallback.onWebViewScrolledVertically(t - oldt);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVerticalScrollCallback != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A gesture that begins at the top moves the page to y = 1; the release branch
                    // below puts a page at y <= 1 back to 0, so the nudge does not last past the
                    // touch.
                    if (getScrollY() <= 0) {
                        scrollTo(0, 1);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (getScrollY() <= 1) {
                        scrollTo(0, 0);
                    }
                    // Sent on every release or cancel, whether or not the page moved.
                    mVerticalScrollCallback.onWebViewStoppedScrolling();
                    break;
                }
                default:
                    break;
            }
        }

        // The event always reaches WebView after the listener handling.
        return super.onTouchEvent(event);
    }

    /**
     * Keep a reference to allow exiting the fullscreen mode
     */
    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        // Stored so that exitFullScreen can reach SlideWebChromeClient.
        mChromeClient = webChromeClient;
        super.setWebChromeClient(webChromeClient);
    }

    /**
     * Keep a reference so that reloads can go through the client's URL handling.
     */
    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        mClient = webViewClient;
        super.setWebViewClient(webViewClient);
    }

    @Override
    public void reload() {
        // With a SlideWebviewClient the current URL goes through its reload-aware
        // shouldOverrideUrlLoading; a true result means the URL was handled there, and WebView
        // does not reload.
        if (mClient != null && mClient instanceof SlideWebviewClient) {
            if (!((SlideWebviewClient) mClient).shouldOverrideUrlLoading(this, getUrl(), true)) {
                super.reload();
            }
        } else {
            super.reload();
        }
    }

    @Override
    public void runJavascript(String js) {
        // evaluateJavascript exists only from KitKat, so older versions run the script as a
        // javascript: URL; in both branches the result is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.loadUrl("javascript:" + js);
        } else {
            this.evaluateJavascript(js, null);
        }
    }

    @Override
    public void setVerticalScrollListener(ISlideWebViewVerticalScrollListener verticalScrollCallback) {
        mVerticalScrollCallback = verticalScrollCallback;
    }

    @Override
    public void loadUrl(String url) {
        // Null URLs are ignored with no error.
        if (url == null) {
            return;
        }

        super.loadUrl(url);
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void bringToForeground() {

    }

    @Override
    public void sendToBackground() {

    }

    @Override
    public boolean exitFullScreen() {
        // Any other chrome client, or none, yields false, so the back press is not consumed here.
        if (mChromeClient != null && mChromeClient instanceof SlideWebChromeClient) {
            return ((SlideWebChromeClient) mChromeClient).exitFullScreen();
        }

        return false;
    }

    @Override
    public void goBack() {
        // Does nothing when there is no history.
        if (this.canGoBack()) {
            super.goBack();
        }
    }


    private void configureNavigatingBackInHistory() {

        // Installed by every constructor; another setOnKeyListener call would replace it.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (canGoBack()) {
                                // Whether the current URL is internal selects which config rule
                                // decides if links open in a new screen.
                                boolean slideUri = UrlNavigation.isInternalUri(Uri.parse(getUrl()));
                                // When links of this kind open in a new screen and the URL is
                                // empty, false is returned so that other back handlers receive the
                                // key.
                                if (AppConfig.instance().navigation.isOpenLinkInNewScreen(slideUri) &&
                                        (getUrl().isEmpty() || getUrl() == null)) {
                                    // no history navigation for an empty URL when links open in a new screen
                                    return false;
                                }
                                goBack();
                                // Consumes the key after stepping back; with no history the switch
                                // falls through to false and the activity handles back.
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        //hide keyboard input on empty input
        outAttrs.actionLabel = null;
        // Set on the EditorInfo before the superclass receives it.
        outAttrs.inputType = InputType.TYPE_NULL;
        // Before login on a login-on-start app the keyboard offers Done, otherwise no action; both
        // forms disable fullscreen editing.
        if (AppConfig.instance().login.showLoginOnStart && !HUser.instance().isLoggedIn()) {
            outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        } else {
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        }

        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Matches only events carrying exactly these three flags, that is a soft-keyboard editor
        // action; the event is still dispatched afterwards.
        if (event.getFlags() == (KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE | KeyEvent.FLAG_EDITOR_ACTION)) {
            UMisc.hideSoftKeyboard(this.getContext());
        }

        return super.dispatchKeyEvent(event);
    }
}
