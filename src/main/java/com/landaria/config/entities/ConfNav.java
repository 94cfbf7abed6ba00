package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Navigation settings read from the JSON config by Gson; each field maps to the key named in its
 * annotation.
 */
public class ConfNav extends ConfBase {
    @SerializedName("iOS_Pull_To_Refresh")
    public Boolean iOsPullToRefresh;
    @SerializedName("Android_Pull_To_Refresh")
    public Boolean androidPullToRefresh;

    @SerializedName("iOS_Back_Button_Bar")
    public Boolean iOsBackButtonBar;
    @SerializedName("Android_Back_Button_Bar")
    public Boolean androidBackButtonBar;

    @SerializedName("Enable_Progress_View")
    public Boolean enableProgressView;

    @SerializedName("Open_External_Links_In_App")
    public Boolean openExternalLinksInApp;

    @SerializedName("Share_Button")
    public Boolean shareButton;

    @SerializedName("Enable_Webview_Transition_Animation")
    public Boolean enableWebviewTransitionAnimation;

    @SerializedName("Open_Internal_Links_In_A_New_Screen")
    private Boolean openInternalLinksInNewScreen;
    @SerializedName("Open_External_Links_In_A_New_Screen")
    private Boolean openExternalLinksInNewScreen;

    /**
     * Starts as true, but a key present with a null value still leaves it null for validateFields
     * to handle.
     */
    @SerializedName("Exit_App_With_Back_Button")
    public Boolean exitAppWithBackButton = true;

    /**
     * The JSON key speaks of splash progress, while the field name speaks of waiting for content;
     * both refer to this one setting.
     */
    @SerializedName("Show_Splash_Loading_Progress")
    public Boolean waitForContentToBeLoaded;

    @Override
    public void validateFields() {
        this.iOsPullToRefresh = AppConfig.checkAndConfigure(this.iOsPullToRefresh);
        this.androidPullToRefresh = AppConfig.checkAndConfigure(this.androidPullToRefresh);

        this.iOsBackButtonBar = AppConfig.checkAndConfigure(this.iOsBackButtonBar);
        this.androidBackButtonBar = AppConfig.checkAndConfigure(this.androidBackButtonBar);

        this.enableProgressView = AppConfig.checkAndConfigure(this.enableProgressView);
        this.openExternalLinksInApp = AppConfig.checkAndConfigure(this.openExternalLinksInApp);

        this.shareButton = AppConfig.checkAndConfigure(this.shareButton);
        this.enableWebviewTransitionAnimation = AppConfig.checkAndConfigure(this.enableWebviewTransitionAnimation);

        this.openInternalLinksInNewScreen = AppConfig.checkAndConfigure(this.openInternalLinksInNewScreen);
        this.openExternalLinksInNewScreen = AppConfig.checkAndConfigure(this.openExternalLinksInNewScreen);

        this.exitAppWithBackButton = AppConfig.checkAndConfigure(this.exitAppWithBackButton);

        // Only this field is given an explicit default of true when resolved.
        this.waitForContentToBeLoaded = AppConfig.checkAndConfigure(this.waitForContentToBeLoaded, true);
    }

    /**
     * Unboxes the stored Boolean, so the matching field must be non-null, which means
     * validateFields has to run first.
     */
    public boolean isOpenLinkInNewScreen(boolean isInternal) {
        if (isInternal) {
            // If link is internal, and the value for the config for "open internal links in a new screen"
            // is TRUE, return TRUE
            // On the other hand, if link is internal, and the value for the config for "open internal links in a new screen"
            // is FALSE, return FALSE
            return this.openInternalLinksInNewScreen;
        } else {
            // If link is external, and the value for the config for "open external links in a new screen"
            // is TRUE, return TRUE
            // On the other hand, if link is external, and the value for the config for "open external links in a new screen"
            // is FALSE, return FALSE
            return this.openExternalLinksInNewScreen;
        }
    }
}
