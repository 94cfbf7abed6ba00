/*
 * General app settings parsed from JSON. validateFields replaces each missing value with its
 * default so later code reads non-null values, with one exception: bypassLocalConfigs stays null
 * when absent.
 */
package com.landaria.config.entities;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ConfGeneral extends ConfBase {
	@SerializedName("Demo_Mode_On")                             public Boolean isDemoModeOn;
	/**
	 * Left null when absent, so callers can tell an unset value from an explicit false.
	 */
	@SerializedName("Development_Always_Download_New_Config")   @Nullable     public Boolean bypassLocalConfigs;
	@SerializedName("Main_Page_URL")                            public String mainPageURL;
	@SerializedName("Remote_Configuration_URL")                 public String remoteConfigURL;
	@SerializedName("Powered_By_MobiLoud")                      public Boolean poweredByMobiLoud;
	@SerializedName("Preload_Main_Page_URL")                    public String preloadMainPageUrl;
	@SerializedName("Remote_Server_Root_URL")                   public String remoteServerRootURL;
	@SerializedName("Allow_Local_Caching_For_Offline_Mode")     public Boolean isCached;
	@SerializedName("DOM_Storage")                              public Boolean isDomStorage;
	@SerializedName("Welcome_Screen_URL")                       public String welcomeScreenURL;
    @SerializedName("Multi_Configuration_URL")                  public String configurationSelectionURL;
    @SerializedName("Configuration_Id")                         public String configurationId;
    @SerializedName("Remote_Server_Available")                  public Boolean isMlPluginAvailable;
    @SerializedName("Default_Tab")                              public Integer defaultShowingTab;
    @SerializedName("Contact_Email_Address")                    public String contactEmail;

    @Override
    public void validateFields() {
        this.isDemoModeOn = AppConfig.checkAndConfigure(this.isDemoModeOn, false);
        this.bypassLocalConfigs = AppConfig.checkAndConfigure(this.bypassLocalConfigs, null);
        this.mainPageURL = AppConfig.checkAndConfigure(this.mainPageURL);
        this.remoteConfigURL = AppConfig.checkAndConfigure(this.remoteConfigURL);
        this.poweredByMobiLoud = AppConfig.checkAndConfigure(this.poweredByMobiLoud, false);
        this.preloadMainPageUrl = AppConfig.checkAndConfigure(this.preloadMainPageUrl);
        // Must run after mainPageURL is defaulted: a missing root URL falls back to the main page
        // URL, so it is never null.
        this.remoteServerRootURL = AppConfig.checkAndConfigure(this.remoteServerRootURL, this.mainPageURL);
        this.isCached = AppConfig.checkAndConfigure(this.isCached, false);
        // DOM storage defaults to enabled; the other Boolean fields default to false, apart from
        // bypassLocalConfigs.
        this.isDomStorage = AppConfig.checkAndConfigure(this.isDomStorage, true);
        this.welcomeScreenURL = AppConfig.checkAndConfigure(this.welcomeScreenURL);
        this.configurationSelectionURL = AppConfig.checkAndConfigure(this.configurationSelectionURL);
        this.configurationId = AppConfig.checkAndConfigure(this.configurationId);
        this.isMlPluginAvailable = AppConfig.checkAndConfigure(this.isMlPluginAvailable, false);
        // A missing default tab becomes 1, and a missing contact address falls back to a fixed
        // placeholder address.
        this.defaultShowingTab = AppConfig.checkAndConfigure(this.defaultShowingTab, 1);
        this.contactEmail = AppConfig.checkAndConfigure(this.contactEmail, "support@company.example");
    }

}
