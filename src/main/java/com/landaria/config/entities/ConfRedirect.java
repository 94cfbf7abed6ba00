/*
 * Holds the redirect rule list; after validateFields it is never null: empty when the key is
 * absent, else AppConfig.configure's result cast back.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfRedirect extends ConfBase {
    @SerializedName("Redirect_Items")
    public ArrayList<ConfRedirectItem> items;

    @Override
    public void validateFields() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = (ArrayList<ConfRedirectItem>) AppConfig.configure(this.items);
        }
    }
}
