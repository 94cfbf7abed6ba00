/*
 * One tab of the tab bar, read from JSON: its type, URL, URL regex, colours, icon, localizable
 * label, preload flag and four alert labels. validateFields passes most fields through
 * AppConfig.checkAndConfigure, compiles urlRegex into urlRegexPattern, and fills in the alert
 * labels only when the tab type matches ALERTS. JsonTabItemType lists the two tab type strings and
 * compares them without regard to case.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import java.util.regex.Pattern;

public class ConfTabItem extends ConfBase {
    @SerializedName("Type")
    public String tabType;
    @SerializedName("URL")
    public String url;
    @SerializedName("URL_Regex")
    public String urlRegex;
    /**
     * Null until validateFields builds it from urlRegex.
     */
    public Pattern urlRegexPattern;
    @SerializedName("Webview_Background_Color")
    public String backgroundColor;
    @SerializedName("Status_Bar_Color")
    public String statusBarColor;
    @SerializedName("Icon_Font")
    public String iconFont;
    @SerializedName("Icon_Font_Name")
    public String iconFontName;
    @SerializedName("Icon_URL")
    public String iconURL;
    @SerializedName("Label")
    public LocalizableLabel label;
    @SerializedName("Preload")
    public Boolean preload;
    @SerializedName("Tab_Alerts_Label")
    public String tabAlertsAlertsLabel;
    @SerializedName("Tab_Interests_Label")
    public String tabAlertsInterestsLabel;
    @SerializedName("Tab_Settings_Label")
    public String tabAlertsSettingsLabel;
    @SerializedName("General_Alerts_Switch_Label")
    public String tabAlertsGeneralSwitchLabel;

    @Override
    public void validateFields() {
        this.backgroundColor = AppConfig.checkAndConfigure(this.backgroundColor);
        this.statusBarColor = AppConfig.checkAndConfigure(this.statusBarColor);
        this.iconFont = AppConfig.checkAndConfigure(this.iconFont);
        this.iconFontName = AppConfig.checkAndConfigure(this.iconFontName);
        this.iconURL = AppConfig.checkAndConfigure(this.iconURL);
        this.label = AppConfig.checkAndConfigure(this.label);
        this.url = AppConfig.checkAndConfigure(this.url);
        // Must run before the alerts check below, which reads the value set here; WEBVIEW's type
        // string is passed as the second argument.
        this.tabType = AppConfig.checkAndConfigure(this.tabType, JsonTabItemType.WEBVIEW.type);
        this.preload = AppConfig.checkAndConfigure(this.preload, false);
        // urlRegex skips checkAndConfigure; null compiles as the empty pattern, while a malformed
        // string throws PatternSyntaxException here.
        this.urlRegexPattern = Pattern.compile(this.urlRegex == null ? "" : this.urlRegex);

        // Matched without regard to case, as isType does elsewhere; alert labels get defaults
        // only for alerts tabs.
        if (JsonTabItemType.ALERTS.isType(this.tabType)) {
            // Other tab types keep these four labels as read, possibly null; an alerts tab has
            // each one checked with its English label as the second argument.
            this.tabAlertsAlertsLabel = AppConfig.checkAndConfigure(this.tabAlertsAlertsLabel, "Alerts");
            this.tabAlertsInterestsLabel = AppConfig.checkAndConfigure(this.tabAlertsInterestsLabel, "Interests");
            this.tabAlertsSettingsLabel = AppConfig.checkAndConfigure(this.tabAlertsSettingsLabel, "Settings");
            this.tabAlertsGeneralSwitchLabel = AppConfig.checkAndConfigure(this.tabAlertsGeneralSwitchLabel, "Receive alerts");
        }
    }

    public enum JsonTabItemType {
        WEBVIEW("Webview"),
        ALERTS("Alerts");

        public String type;

        JsonTabItemType(String type) {
            this.type = type;
        }

        /**
         * False when UString.stringExists rejects the string; otherwise "ALERTS", "Alerts" and
         * "alerts" all match ALERTS.
         */
        public boolean isType(String compare_type_string) {
            if (!UString.stringExists(compare_type_string)) {
                return false;
            }

            return this.type.toLowerCase().equals(compare_type_string.toLowerCase());
        }
    }
}
