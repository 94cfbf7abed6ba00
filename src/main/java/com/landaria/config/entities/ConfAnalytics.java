/*
 * Analytics config section, read by Gson from the Facebook_Analytics_Id key. validateFields passes
 * the id through AppConfig.checkAndConfigure.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfAnalytics extends ConfBase {
    @SerializedName("Facebook_Analytics_Id")        public String facebookAnalyticsId;

    @Override
    public void validateFields() {
        this.facebookAnalyticsId = AppConfig.checkAndConfigure(this.facebookAnalyticsId);
    }
}
