/*
 * Holds the push-notification tag list read from JSON. validateFields swaps a missing list for an
 * empty one and otherwise passes it through AppConfig.configure. TTagType matches tag type strings
 * without regard to case.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import java.util.ArrayList;

public class ConfPushNotifications extends ConfBase {
    @SerializedName("Tags")
    public ArrayList<ConfTagItem> tags;

    @Override
    public void validateFields() {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        } else {
            this.tags = (ArrayList<ConfTagItem>) AppConfig.configure(this.tags);
        }
    }

    public enum TTagType {
        ONESIGNAL("OneSignal");

        public String type;

        TTagType(String type) {
            this.type = type;
        }

        /**
         * False for any string UString.stringExists rejects; otherwise both sides are lowercased,
         * so "ONESIGNAL" matches ONESIGNAL.
         */
        public boolean isOfType(String compare_type_string) {
            if (!UString.stringExists(compare_type_string)) {
                return false;
            }

            return this.type.toLowerCase().equals(compare_type_string.toLowerCase());
        }
    }
}
