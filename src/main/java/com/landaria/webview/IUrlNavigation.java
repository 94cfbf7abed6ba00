package com.landaria.webview;

import android.app.Fragment;

import com.landaria.webview.interfaces.ISlideWebView;

/**
 * Defines the communication between the browser and it's "parent"
 *
 */
public interface IUrlNavigation {

    /**
     * Status of a page shown in the webview; constants also carry the last error details through
     * mutable fields.
     */
    enum AvailabilityStatus {
        AVAILABLE,
        UNAVAILABLE_ERROR_PATTERN_RECOGNIZED,
        UNAVAILABLE_NO_CONNECTION;

        /**
         * Only a recognized error pattern counts as severe; a missing connection is treated as
         * recoverable.
         */
        public boolean isSevere() {
            return this == AvailabilityStatus.UNAVAILABLE_ERROR_PATTERN_RECOGNIZED;
        }

        public boolean isAvailable(){
            return this == AvailabilityStatus.AVAILABLE;
        }


        /**
         * Enum constants are singletons, so these fields are shared by every use of the same
         * constant and a later setter call overwrites earlier details.
         */
        private int errorCode;
        private String description;
        private String failingUrl;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getFailingUrl() {
            return failingUrl;
        }

        public void setFailingUrl(String failingUrl) {
            this.failingUrl = failingUrl;
        }
    }

    /**
     * Invoked when a new URL is about to be loaded in the webview.
     * @param url
     * @return - boolean - should we open the URL in the webview or in the external browser (if opening in external browser - then this function returns false)
     */
    boolean loadingUrl(String url, TUrlNavigation source, Fragment frag);

    /**
     * Invoked when the webview navigation state is about to change.
     * @param url
     */
    boolean canLoadUrl(String url, TUrlNavigation source, Fragment frag);

    /**
     * Invoked when a page starts loading in the webview.
     * @param webView
     * @param url
     */
    void onPageStartedLoading (ISlideWebView webView, String url, Fragment frag);

    /**
     * Invoked when a page ends loading in the webview.
     * @param webView
     * @param url
     */
    void onPageFinishedLoading (ISlideWebView webView, String url, Fragment frag);
    /**
     * Invoked when the page's new content first becomes visible, before loading has fully
     * finished.
     */
    void onPageCommitVisible (ISlideWebView webView, String url, Fragment frag);

    /**
     * Invoked when a webview fails to load a page.
     * @param webView
     * @param code
     * @param description
     * @param failingUrl
     */
    void onReceivedError(ISlideWebView webView, int code, String description, String failingUrl, Fragment frag);

    /**
     * Invoked just before <b>Slide</b> appears in front
     */
    void bringToForeground();

    /**
     * Invoked just after <b>Slide</b> switches to the background
     */
    void sendToBackground();

    /**
     * Is there a login modal to display?
     */
    boolean isLoginModalShowing();

    /**
     * Let the app know that the webview showed an unavailability placeholder
     * @param status
     */
    void pageUnavailablePlaceholderDisplayed(AvailabilityStatus status);

    /**
     * Is share in progress?
     */
    boolean isShareUndergoing();

    /**
     * Invoked just before a sharing process is started
     */
    void onShareStarted(String url);

    /**
     * Invoked after a sharing process is complete
     */
    void onShareFinished(boolean success);

    /**
     * Lets the browser ask whether the URL already belongs to another tab before opening it here.
     */
    boolean isUrlInAnotherTab(String url);

    /**
     * Receives the HTML of a page obtained from the webview, together with the fragment that hosts
     * it.
     */
    void onHTMLObtained(ISlideWebView slideWebView, String html, Fragment fragment);

    /**
     * Asked before a URL is handed to the external browser; returning false keeps it from opening
     * there.
     */
    boolean isExternalBrowserUrlOpeningAllowed(String url);

}
