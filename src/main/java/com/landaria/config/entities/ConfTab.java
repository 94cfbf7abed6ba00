/*
 * Holds the tab bar settings; validateFields normalises both flags, ensures the item list is
 * non-null and trims it to its first five entries.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfTab extends ConfBase {
    @SerializedName("Show_Tab_Menu")
    public Boolean showTabMenu;

    @SerializedName("Items")
    public ArrayList<ConfTabItem> items;

    @SerializedName("Auto_Hide_Tab_Menu_On_Scroll")
    public Boolean autoHideTabMenu;

    @Override
    public void validateFields() {
        this.showTabMenu = AppConfig.checkAndConfigure(this.showTabMenu);
        this.autoHideTabMenu = AppConfig.checkAndConfigure(this.autoHideTabMenu);

        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = (ArrayList<ConfTabItem>) AppConfig.configure(this.items);
        }

        // Keep at most five tab items
        while (this.items.size() > 5) {
            // Dropping the last index keeps the first five in file order: with seven items the
            // loop runs twice, removing index 6 and then index 5.
            this.items.remove(this.items.size() - 1);
        }
    }
}
