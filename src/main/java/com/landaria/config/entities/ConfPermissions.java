/*
 * Permissions config section read from Enable_Location. validateFields gives the flag false when
 * the JSON leaves it out.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfPermissions extends ConfBase {
    @SerializedName("Enable_Location")              public Boolean enableLocation;

    @Override
    public void validateFields() {
        this.enableLocation = AppConfig.checkAndConfigure(this.enableLocation, false);
    }
}
