/*
 * Root of the app configuration, whose fields map to named JSON sections through Gson annotations,
 * held as a process-wide shared instance. validateFields replaces each missing section with a
 * default object and validates it. The package-level checkAndConfigure, configure and
 * validateColor helpers let every section fill its own missing values the same way. Both
 * instance() and setInstance validate a config before storing it.
 */
package com.landaria.config.entities;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import java.util.ArrayList;

public class AppConfig extends ConfBase {
	/**
	 * Shared instance, set only through instance() or setInstance.
	 */
	@Expose private static AppConfig mInstance;

	@SerializedName("General")                      public ConfGeneral general;
	@SerializedName("Navigation")                   public ConfNav navigation;
	@SerializedName("Tab_Menu")                     public ConfTab tab;
	@SerializedName("Regex_Internal_External")      public ConfRegexIE regexIE;
    @SerializedName("Styling")                      public ConfStyling styling;
	@SerializedName("App_Rater")                    public ConfAppRater appRater;
	@SerializedName("Redirect")                     public ConfRedirect redirect;
	@SerializedName("Code_Injecting")               public ConfCodeInjecting codeInjecting;
	@SerializedName("Login")                        public ConfLogin login;
    @SerializedName("Push_Notifications")           public ConfPushNotifications pushNotifications;
    @SerializedName("App_Permissions")              public ConfPermissions appPermissions;
	@SerializedName("Analytics")                    public ConfAnalytics analytics;

	/**
	 * Lazily creates an all-defaults config on first use.
	 */
	public static AppConfig instance () {
		if (mInstance == null) {
			mInstance = new AppConfig();
			mInstance.validateFields();
		}
		return mInstance;
	}
    
    /**
     * Passing null keeps any existing instance, or creates the default one if none exists yet.
     */
    public static void setInstance(AppConfig config) {
        if (config == null) {
            instance();
        } else {
            mInstance = config;
            mInstance.validateFields();
        }
    }

	/**
	 * defaultValue must be non-null whenever newValue may be null, because the result is validated
	 * in place; nested sections therefore get their own defaults in turn.
	 */
	static ConfBase checkAndConfigure(ConfBase newValue, ConfBase defaultValue) {
		ConfBase result = newValue;
		if (newValue == null) result = defaultValue;
		result.validateFields();
		return result;
	}
	static Boolean checkAndConfigure(Boolean newValue, Boolean defaultValue) {
		return (newValue == null ? defaultValue : newValue);
	}
	/**
	 * In the one-argument overloads, missing booleans default to false, missing strings to empty
	 * and missing integers to -1.
	 */
	static Boolean checkAndConfigure(Boolean newValue) {
		return checkAndConfigure(newValue, false);
	}
	static String checkAndConfigure(String newValue, String defaultValue) {
		return (newValue == null ? defaultValue : newValue);
	}
	static String checkAndConfigure(String newValue) {
		return checkAndConfigure(newValue, "");
	}
	static Integer checkAndConfigure(Integer newValue, Integer defaultValue) {
		return (newValue == null ? defaultValue : newValue);
	}
	static Integer checkAndConfigure(Integer newValue) {
		return checkAndConfigure(newValue, -1);
	}
	static Float checkAndConfigure(Float newValue, Float defaultValue) {
		return (newValue == null ? defaultValue : newValue);
	}
	static LocalizableLabel checkAndConfigure(LocalizableLabel label) {
		return (label == null ? new LocalizableLabel() : label);
	}
    /**
     * Null string arrays become empty arrays, so callers can iterate without null checks.
     */
    static String[] checkAndConfigure (String[] values) {
        return (values == null ? new String[0] : values);
    }

	/**
	 * Validates each non-null element in place and returns the same list; null or empty lists come
	 * back unchanged.
	 */
	static ArrayList<?> configure(ArrayList<? extends IConfBase> array) {
		if (array != null && array.size() > 0) {
			for (IConfBase item : array) {
				if (item != null)
					item.validateFields();
			}
		}
		return array;
	}

	/**
	 * A missing '#' is prepended, so "ff0000" becomes "#ff0000"; anything Color.parseColor
	 * rejects, such as "#red" made from "red", yields the default instead.
	 */
	static String validateColor (String color, String defaultColor) {
		if (!UString.stringExists(color)) return defaultColor;

		if (!color.contains("#")) color = "#" + color;
		try { Color.parseColor(color); } catch (IllegalArgumentException e) { e.printStackTrace(); return defaultColor; }

		// color is non-null here, so this returns it unchanged.
		return checkAndConfigure(color, defaultColor);
	}
	static String validateColor (String color) {
		return validateColor(color, "#000000");
	}

	@Override
	public void validateFields() {
		// The casts hold because checkAndConfigure returns either the parsed section or the
		// default passed in, which has the same type.
		this.general = (ConfGeneral)checkAndConfigure(this.general, new ConfGeneral());
		this.navigation = (ConfNav)checkAndConfigure(this.navigation, new ConfNav());
		this.tab = (ConfTab)checkAndConfigure(this.tab, new ConfTab());
		this.regexIE = (ConfRegexIE)checkAndConfigure(this.regexIE, new ConfRegexIE());
        this.styling = (ConfStyling)checkAndConfigure(this.styling, new ConfStyling());
		this.appRater = (ConfAppRater)checkAndConfigure(this.appRater, new ConfAppRater());
		this.redirect = (ConfRedirect)checkAndConfigure(this.redirect, new ConfRedirect());
		this.codeInjecting = (ConfCodeInjecting)checkAndConfigure(this.codeInjecting, new ConfCodeInjecting());
		this.login = (ConfLogin)checkAndConfigure(this.login, new ConfLogin());
        this.pushNotifications = (ConfPushNotifications) checkAndConfigure(this.pushNotifications, new ConfPushNotifications());
        this.appPermissions = (ConfPermissions)checkAndConfigure(this.appPermissions, new ConfPermissions());
		this.analytics = (ConfAnalytics)checkAndConfigure(this.analytics, new ConfAnalytics());
    }
}
