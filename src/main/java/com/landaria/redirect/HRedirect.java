/*
 * Resolves redirect tags against regular-expression rules from the app configuration. It also
 * carries out two native redirect actions: sharing a link with text, and switching to the alert
 * tabs.
 */
package com.landaria.redirect;

import android.content.Context;
import android.support.annotation.Nullable;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfRedirect;
import com.landaria.config.entities.ConfRedirectItem;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.utils.UIntents;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;

import java.util.List;
import java.util.Map;

public class HRedirect {
    @Nullable
    public static TRedirect getType(final String tag) {
        if (!UString.stringExists(tag)) { return null; }

        final ConfRedirect redirect = AppConfig.instance().redirect;
        if (redirect.items.size() == 0) { return null; }

        // Items are checked in configuration order, and the first whose pattern matches the whole
        // tag wins. Its type string may still map to null in TRedirect.getType.
        for (final ConfRedirectItem item : redirect.items) {
            if (item != null
                    && item.regexPattern != null
                    && item.regexPattern.matcher(tag).matches()) {
                return TRedirect.getType(item.type);
            }
        }

        return null;
    }

    /**
     * Shares the tag's url query parameter with its text parameter.
     */
    public static void performNativeShare(final Context context, final String tag) {
        if (!UString.stringExists(tag)) { return; }

        final Map<String, List<String>> params = UUrl.getQueryParams(tag);
        if (params == null) { return; }

        final List<String> urls = params.get(TRedirectKey.URL.key);
        // A missing or empty url parameter becomes an empty string, not null; the same holds for
        // text below.
        final String url = urls != null && urls.size() != 0 ? urls.get(0) : "";

        final List<String> messages = params.get("text");
        final String message = messages != null && messages.size() != 0 ? messages.get(0) : "";

        UIntents.shareLinkWithText(context, url, message);
    }

    /**
     * The context must be an AMainBase instance, since it is cast to reach its tab helper.
     */
    public static void performNativeAlerts(final Context context, final TRedirect type) {
        ((AMainBase) context).getHTabs().showAlertTabs(type);
    }
}
