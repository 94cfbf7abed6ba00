/*
 * Holds the app's colour and theme settings read from JSON, each field keyed by its
 * SerializedName. validateFields rewrites every field in place: the colour fields of the status
 * bar, backgrounds, tab bar, network banner, Android tabs and the unavailable-page button go
 * through AppConfig.validateColor, while the themes, toggle-switch colours and splash colours go
 * through AppConfig.checkAndConfigure. Fields should be read only after validateFields has run,
 * since until then they hold raw JSON values or null. TAndroidTheme names the two Android theme
 * strings and matches them without regard to case.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

public class ConfStyling extends ConfBase {
    @SerializedName("Status_Bar_Color")
    public String statusBarColor;

    @SerializedName("External_Links_Status_Bar_Color")
    public String externalLinksStatusBarColor;

    @SerializedName("View_Background_Color")
    public String viewBackgroundColor;

    @SerializedName("Android_Theme")
    public String androidTheme;

    @SerializedName("iOS_Theme")
    public String iOSTheme;

    @SerializedName("Tab_Bar_Loading_Progress_Color")
    public String tabBarLoadingProgressColor;

    /**
     * Filled from the Android disabled-tab colour key, despite the field's "default" name.
     */
    @SerializedName("Android_Tab_Bar_Disabled_Tab_Color")
    public String tabBarBtnDefaultColor;

    @SerializedName("Tab_Bar_Selected_Tab_Color")
    public String tabBarBtnSelectedColor;

    @SerializedName("Tab_Bar_Background_Color")
    public String tabBarBckgndColor;

    /**
     * Filled from the no-internet banner's background colour key.
     */
    @SerializedName("No_Internet_Connection_Color")
    public String msgBannerNoNetworkBckgndColor;

    @SerializedName("No_Internet_Connection_Text_Color")
    public String msgBannerNoNetworkTextColor;

    @SerializedName("Android_UI_Tab_Selected_Color")
    public String uiTabSelectedColor;

    @SerializedName("Android_UI_Tab_Disabled_Color")
    public String uiTabDefaultColor;

    @SerializedName("Android_UI_Tab_Background_Color")
    public String uiTabBckgndColor;

    @SerializedName("Android_Alerts_Tab_Bar_Bottom_Line_Selector")
    public String alertsTabBarBottomLineSelector;

    @SerializedName("Webpage_Unavailable_Button_Color")
    public String webPageUnavailableBtnColor;

    @SerializedName("Android_Toggle_Switch_Thumb_Color_On")
    public String toggleSwitchThumbColorOn;

    @SerializedName("Android_Toggle_Switch_Thumb_Color_Off")
    public String toggleSwitchThumbColorOff;

    @SerializedName("Android_Toggle_Switch_Background_Color_On")
    public String toggleSwitchBckgndColorOn;

    @SerializedName("Android_Toggle_Switch_Background_Color_Off")
    public String toggleSwitchBckgndColorOff;

    @SerializedName("Splash_Screen_Loading_Progress_Color")
    public String splashScreenLoadingProgressColor;

    @SerializedName("Splash_Screen_Loading_Background_Color")
    public String splashScreenLoadingBackgroundColor;

    @Override
    public void validateFields() {
        // Must be validated before the next line, which passes this already processed value as its
        // second argument.
        this.statusBarColor = AppConfig.validateColor(this.statusBarColor);
        // Takes statusBarColor as a second argument, so reordering these two lines would hand it
        // the raw JSON value instead.
        this.externalLinksStatusBarColor = AppConfig.validateColor(this.externalLinksStatusBarColor, this.statusBarColor);

        this.viewBackgroundColor = AppConfig.validateColor(this.viewBackgroundColor);
        // The Android theme gets LIGHT's type string as its second argument, while the iOS theme
        // below gets none.
        this.androidTheme = AppConfig.checkAndConfigure(this.androidTheme, TAndroidTheme.LIGHT.type);
        this.iOSTheme = AppConfig.checkAndConfigure(this.iOSTheme);

        // These four tab-bar colours pass through validateColor with a single argument, unlike the
        // toggle-switch and splash colours further down.
        this.tabBarBtnDefaultColor = AppConfig.validateColor(this.tabBarBtnDefaultColor);
        this.tabBarBtnSelectedColor = AppConfig.validateColor(this.tabBarBtnSelectedColor);
        this.tabBarBckgndColor = AppConfig.validateColor(this.tabBarBckgndColor);
        this.tabBarLoadingProgressColor = AppConfig.validateColor(this.tabBarLoadingProgressColor);

        this.msgBannerNoNetworkBckgndColor = AppConfig.validateColor(this.msgBannerNoNetworkBckgndColor);
        this.msgBannerNoNetworkTextColor = AppConfig.validateColor(this.msgBannerNoNetworkTextColor);

        this.uiTabSelectedColor = AppConfig.validateColor(this.uiTabSelectedColor);
        this.uiTabDefaultColor = AppConfig.validateColor(this.uiTabDefaultColor);
        this.uiTabBckgndColor = AppConfig.validateColor(this.uiTabBckgndColor);
        this.alertsTabBarBottomLineSelector = AppConfig.validateColor(this.alertsTabBarBottomLineSelector);

        this.webPageUnavailableBtnColor = AppConfig.validateColor(this.webPageUnavailableBtnColor);

        // The toggle-switch colours use checkAndConfigure, not validateColor, so they are not
        // handled as the other colours are.
        this.toggleSwitchThumbColorOn = AppConfig.checkAndConfigure(this.toggleSwitchThumbColorOn);
        this.toggleSwitchThumbColorOff = AppConfig.checkAndConfigure(this.toggleSwitchThumbColorOff);
        this.toggleSwitchBckgndColorOn = AppConfig.checkAndConfigure(this.toggleSwitchBckgndColorOn);
        this.toggleSwitchBckgndColorOff = AppConfig.checkAndConfigure(this.toggleSwitchBckgndColorOff);

        // The splash colours also use checkAndConfigure; the extra parentheses change nothing.
        this.splashScreenLoadingProgressColor = AppConfig.checkAndConfigure((this.splashScreenLoadingProgressColor));
        this.splashScreenLoadingBackgroundColor = AppConfig.checkAndConfigure((this.splashScreenLoadingBackgroundColor));
    }

    public enum TAndroidTheme {
        LIGHT("light"),
        DARK("dark");

        /**
         * Private, unlike the public type strings of the other enums here, so code outside this
         * enum can only compare against it through isOfType.
         */
        private String type;

        TAndroidTheme(String type) {
            this.type = type;
        }

        /**
         * False for any string UString.stringExists rejects; otherwise matching ignores case, so
         * DARK.isOfType("Dark") compares "dark" with "dark" and returns true.
         */
        public boolean isOfType(String compare_type_string) {
            if (!UString.stringExists(compare_type_string)) {
                return false;
            }

            return compare_type_string.toLowerCase().equals(this.type.toLowerCase());
        }
    }
}
