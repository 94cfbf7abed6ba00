/*
 * Login, sign-up and logout settings parsed from JSON. validateFields fills missing flags, URLs,
 * form identifiers and message lists with defaults, then compiles the three success regexes into
 * Pattern fields. The patterns are therefore valid only after validation has run. Modal login is
 * off by default, the exit button on the connect screen is shown, and a missing success message
 * gets a fixed loading text.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ConfLogin extends ConfBase {
    @SerializedName("Modal_Login_Enabled")                  public Boolean isEnabled;
    @SerializedName("Exit_Login_Button_Enabled")            public Boolean showConnectScreenBackBtn;
    @SerializedName("Show_Login_On_Start")                  public Boolean showLoginOnStart;
    @SerializedName("Login_URL")                            public String loginUrl;
    @SerializedName("Clear_Libraries_On_Logout")            public Boolean clearLibrariesOnLogout;
    @SerializedName("Login_Complete_String_Messages")       public ArrayList<String> loginCompleteStringMessages;
    @SerializedName("Login_Complete_Regex")                 public String loginSuccessRegex;
    @SerializedName("Logout_Complete_String_Messages")      public ArrayList<String> logoutCompleteStringMessages;
    @SerializedName("Logout_Complete_Regex")                public String logoutRegex;
    @SerializedName("Signup_URL")                           public String signUpUrl;
    @SerializedName("Login_Check_URL")                      public String loginCheckURL;
    @SerializedName("Login_Check_String_Messages")          public ArrayList<String> loginCheckStringMessages;
    @SerializedName("Login_Success_Message")                public String loginSuccessMessage;
    @SerializedName("Signup_Complete_String_Messages")      public ArrayList<String> signUpCompleteStringMessages;
    @SerializedName("Signup_Complete_Regex")                public String signUpSuccessRegex;
    @SerializedName("Android_Signup_Form_FormId")           public String signUpFormFormId;
    @SerializedName("Android_Signup_Form_FormName")         public String signUpFormFormName;
    @SerializedName("Android_Signup_Form_InputId")          public String signUpFormInputId;
    @SerializedName("Signup_Form_InputName")                public String signUpFormInputName;

    /**
     * Overwritten from the regex strings at the end of validateFields and null before it runs.
     */
    public Pattern loginSuccessPattern;
    public Pattern signUpSuccessPattern;
    public Pattern logoutPattern;

    @Override
    public void validateFields() {
        this.isEnabled = AppConfig.checkAndConfigure(this.isEnabled, false);
        this.showConnectScreenBackBtn = AppConfig.checkAndConfigure(this.showConnectScreenBackBtn, true);
        this.showLoginOnStart = AppConfig.checkAndConfigure(this.showLoginOnStart, false);
        this.loginUrl = AppConfig.checkAndConfigure(this.loginUrl);
        this.signUpUrl = AppConfig.checkAndConfigure(this.signUpUrl);
        // Missing message lists become empty lists so callers can loop over them without null
        // checks.
        this.loginCompleteStringMessages = this.loginCompleteStringMessages == null ? new ArrayList<String>() : this.loginCompleteStringMessages;
        this.loginSuccessRegex = AppConfig.checkAndConfigure(this.loginSuccessRegex);
        this.signUpCompleteStringMessages = this.signUpCompleteStringMessages == null ? new ArrayList<String>() : this.signUpCompleteStringMessages;
        this.logoutCompleteStringMessages = this.logoutCompleteStringMessages == null ? new ArrayList<String>() : this.logoutCompleteStringMessages;
        this.logoutRegex = AppConfig.checkAndConfigure(this.logoutRegex);
        this.loginCheckURL = AppConfig.checkAndConfigure(this.loginCheckURL);
        this.loginCheckStringMessages = this.loginCheckStringMessages == null ? new ArrayList<String>() : this.loginCheckStringMessages;
        this.signUpSuccessRegex = AppConfig.checkAndConfigure(this.signUpSuccessRegex);
        this.signUpFormFormId = AppConfig.checkAndConfigure(this.signUpFormFormId);
        this.signUpFormFormName = AppConfig.checkAndConfigure(this.signUpFormFormName);
        this.signUpFormInputId = AppConfig.checkAndConfigure(this.signUpFormInputId);
        this.signUpFormInputName = AppConfig.checkAndConfigure(this.signUpFormInputName);
        this.loginSuccessMessage = AppConfig.checkAndConfigure(this.loginSuccessMessage, "Login successful. Loading...");
        this.clearLibrariesOnLogout = AppConfig.checkAndConfigure(this.clearLibrariesOnLogout, false);

        // Runs last so each regex string has already been defaulted; a missing regex compiles to
        // an empty pattern, which Matcher.find matches in any input, while a malformed one throws
        // PatternSyntaxException.
        this.loginSuccessPattern = Pattern.compile(this.loginSuccessRegex == null ? "" : this.loginSuccessRegex);
        this.signUpSuccessPattern = Pattern.compile(this.signUpSuccessRegex == null ? "" : this.signUpSuccessRegex);
        this.logoutPattern = Pattern.compile(this.logoutRegex == null ? "" : this.logoutRegex);
    }

}
