/*
 * Settings for the app rating prompt, given defaults after parsing: the rater is enabled, the
 * feedback address is empty, and the trigger delay and the minimum launches and days between
 * prompts are 0 unless the JSON sets them.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfAppRater extends ConfBase {
	@SerializedName("Enable_App_Rater")                     public Boolean isEnabled;
	@SerializedName("Feedback_Email_Address")               public String feedbackEmail;
	@SerializedName("Popup_Display_Delay_On_Trigger")       public Integer triggerDelay;
	@SerializedName("Minimum_Launches_Until_Next_Prompt")   public Integer nextMinLaunches;
	@SerializedName("Minimum_Days_Until_Next_Prompt")       public Integer nextMinDays;

    @Override
    public void validateFields() {
        this.isEnabled = AppConfig.checkAndConfigure(this.isEnabled, true);
        this.feedbackEmail = AppConfig.checkAndConfigure(this.feedbackEmail);
        this.triggerDelay = AppConfig.checkAndConfigure(this.triggerDelay, 0);
        this.nextMinLaunches = AppConfig.checkAndConfigure(this.nextMinLaunches, 0);
        this.nextMinDays = AppConfig.checkAndConfigure(this.nextMinDays, 0);
    }

}
