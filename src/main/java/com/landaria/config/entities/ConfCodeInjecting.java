/*
 * Holds the on/off switch and the list of code-injection items; validation enables injection by
 * default, turns a missing list into an empty one and validates each item in place.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfCodeInjecting extends ConfBase {
	@SerializedName("Enable_Injecting")             public Boolean isEnabled;
	@SerializedName("Code_Injecting_Items")         public ArrayList<ConfCodeInjectingItem> items;

    @Override
    public void validateFields() {
        this.isEnabled = AppConfig.checkAndConfigure(this.isEnabled, true);
        if (this.items == null)
            this.items = new ArrayList<>();
        else
            this.items = (ArrayList) AppConfig.configure(this.items);
    }
}
