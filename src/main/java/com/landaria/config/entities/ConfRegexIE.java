/*
 * Holds the internal/external link rules; after validateFields the list is never null: empty when
 * absent, else AppConfig.configure's result cast back.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfRegexIE extends ConfBase {
    @SerializedName("Internal_External_Rules")
    public ArrayList<ConfRegexIEItem> rules;

    @Override
    public void validateFields() {
        if (this.rules == null) {
            this.rules = new ArrayList<>();
        } else {
            this.rules = (ArrayList<ConfRegexIEItem>) AppConfig.configure(this.rules);
        }
    }
}
