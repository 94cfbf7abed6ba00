/*
 * Classifies a URL as one of five share targets by matching it, in full, against that target's
 * regular expressions, which are compiled once when each constant is built. Recognized links are
 * Facebook share and feed dialogs or sharer pages on any subdomain, Twitter share and tweet
 * intents, WhatsApp send links, and tel and mailto links. getType accepts Facebook only when the
 * Facebook SDK is initialized. Otherwise a Facebook link matches no other target and yields null.
 */
package com.landaria.share;

import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.landaria.utils.UString;

import java.util.ArrayList;
import java.util.regex.Pattern;

public enum TShare {
    FB("facebook",
            "https?://([-\\w]+\\.)*facebook\\.com/dialog/share.*",
            "https?://([-\\w]+\\.)*facebook\\.com/sharer/sharer.php.*",
            "https?://([-\\w]+\\.)*facebook\\.com/sharer.php.*",
            "https?://([-\\w]+\\.)*facebook\\.com/dialog/feed.*"
    ),

    TWITTER("twitter",
            "https?://([-\\w]+\\.)*twitter\\.com/share.*",
            "https?://([-\\w]+\\.)*twitter\\.com/intent/tweet.*"
    ),

    WHATSAPP("whatsapp",
            "whatsapp://send?.*"
    ),

    PHONE("phone",
            "tel:?.*"
    ),

    EMAIL("email",
            "mailto:?.*"
    );

    /**
     * Short label returned by getHumanreadableName.
     */
    private String humanreadableName;

    private ArrayList<Pattern> patterns = new ArrayList<>();

    private TShare(final String humanreadableName, final String ... patterns) {
        this.humanreadableName = humanreadableName;
        for (final String patternStr : patterns) {
            this.patterns.add(Pattern.compile(patternStr));
        }
    }

    public boolean matches(final String url) {
        if (UString.stringExists(url)) {
            for (final Pattern pattern : patterns) {
                if (pattern.matcher(url).matches()) { return true; }
            }
        }
        return false;
    }

    /**
     * Checks run in the order Facebook, Twitter, WhatsApp, email, phone, and the first match wins;
     * empty input gives null.
     */
    @Nullable
    public static TShare getType(final String url) {
        if (!UString.stringExists(url)) {
            return null;
        } else if (FB.matches(url) && FacebookSdk.isInitialized()) {
            return FB;
        } else if (TWITTER.matches(url)) {
            return TWITTER;
        } else if (WHATSAPP.matches(url)) {
            return WHATSAPP;
        } else if (EMAIL.matches(url)) {
            return EMAIL;
        } else if (PHONE.matches(url)) {
            return PHONE;
        }

        return null;
    }

    public String getHumanreadableName() {
        return humanreadableName;
    }
}
