/*
 * Turns share links found in content into native share actions. TShare classifies the link, UUrl
 * parses its query into a map with several values per key, and a helper for each target builds the
 * dialog or intent. Each helper reports success or failure to an optional IShare listener.
 * Facebook and Twitter report success as soon as their dialog or activity is started, while
 * WhatsApp, email and phone report the result of the launch attempt. Only the first value of each
 * query parameter is used, and missing ones become empty strings.
 */
package com.landaria.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.landaria.R;
import com.landaria.utils.UIntents;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HShare {

    public static final int SHARE_OVERLAY_DISPLAY_TIMEOUT_MS = 3500;
    private static final String TAG = UString.makeTag(HShare.class);

    public static void shareLink(final Context context, final String link) {
        UIntents.shareLink(context, link);
    }

    /**
     * True only for links TShare recognizes; Facebook links count only once the Facebook SDK is
     * initialized.
     */
    public static boolean canShareLink(final String link) {
        return TShare.getType(link) != null;
    }

    public static void parseUrlAndPerformNativeShare(final Context context, final String link, final IShare listener) {
        if (!UString.stringExists(link)) { return; }

        final TShare type = TShare.getType(link);
        // Unrecognized links, and links with no query map below, return without calling the
        // listener.
        if (type == null) { return; }

        final Map<String, List<String>> params = UUrl.getQueryParams(link);
        if (params == null) { return; }

        // Sometimes 'mailto' urls contain recipient in a different form - for instance
        // "mailto:mail@mail.mail?subject=hello..." - so here we adjust them to have the same form
        // for parsing.
        if (type == TShare.EMAIL && !params.containsKey("to")) {
            final List<String> to = new ArrayList<>();
            // Seven characters make up the "mailto:" prefix. For a link of the form
            // mailto:R?subject=S, the text left is R?subject=S, and cutting at the '?' leaves R as
            // the recipient.
            final String recipient = link.substring(7);
            final int queryStart = recipient.indexOf('?');
            to.add(queryStart >= 0 ? recipient.substring(0, queryStart) : recipient);
            params.put("to", to);
        }

        // The five cases cover every TShare value, so each recognized link reaches one helper.
        switch (type) {
            case FB: shareFb(context, params, listener); break;
            case TWITTER: shareTwitter(context, params, listener); break;
            case WHATSAPP: shareWhatsapp(context, params, listener); break;
            case EMAIL: shareEmail(context, params, listener); break;
            // The dialer gets the whole tel link instead of parsed parameters.
            case PHONE: sharePhone(context, link, listener); break;
        }
    }

    private static void shareFb(final Context context, final Map<String, List<String>> params,
                                final IShare listener) {

        final List<String> hrefTags = params.get("href");
        final String href = hrefTags != null && hrefTags.size() != 0 ? hrefTags.get(0) : "";

        final List<String> linkTags = params.get("link");
        final String link = linkTags != null && linkTags.size() != 0 ? linkTags.get(0) : "";

        final List<String> urlTags = params.get("u");
        String url = urlTags != null && urlTags.size() != 0 ? urlTags.get(0) : "";

        // Priority is link, then href, then u; for example, with both href and u present, href is
        // used.
        url = UString.stringExists(link) ? link : (UString.stringExists(href) ? href : url);

        final ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)).build();
        // The dialog needs an Activity, so the context must be one.
        final ShareDialog dialog = new ShareDialog((Activity) context);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);

        // Success is reported right after the dialog is shown, without regard to whether the user
        // posts.
        notifyParentOfShareFinish(listener, TShare.FB, true);
    }

    private static void shareTwitter(final Context context, final Map<String, List<String>> params,
                                     final IShare listener) {

        final List<String> shareTags = params.get("text");
        final String share = shareTags != null && shareTags.size() != 0 ? shareTags.get(0) : "";

        final List<String> urlTags = params.get("url");
        final String url = urlTags != null && urlTags.size() != 0 ? urlTags.get(0) : "";

        // The decoded text and URL values are encoded again for the tweet URL.
        final Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(share) + "&url=" + Uri.encode(url));
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

        notifyParentOfShareFinish(listener, TShare.TWITTER, true);
    }

    private static void shareWhatsapp(final Context context, final Map<String, List<String>> params,
                                      final IShare listener) {

        // Checks that WhatsApp is installed first, showing a toast and reporting failure when it
        // is not.
        if (!UIntents.isPackageExisted(context, "com.whatsapp")) {
            Toast.makeText(context, context.getString(R.string.toast_no_application_found_for_action),
                    Toast.LENGTH_LONG).show();
            notifyParentOfShareFinish(listener, TShare.WHATSAPP, false);
            return;
        }

        final List<String> textTags = params.get("text");
        final String text = textTags != null && textTags.size() != 0 ? textTags.get(0) : "";

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            // setPackage keeps the send to WhatsApp, and the chooser uses the text as its title.
            // If no activity handles it, the catch reports failure.
            context.startActivity(Intent.createChooser(intent, text));
            notifyParentOfShareFinish(listener, TShare.WHATSAPP, true);
        } catch (final ActivityNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
            Toast.makeText(context, context.getString(R.string.toast_no_application_found_for_action),
                    Toast.LENGTH_LONG).show();
            notifyParentOfShareFinish(listener, TShare.WHATSAPP, false);
        }
    }

    private static void shareEmail(final Context context, final Map<String, List<String>> params,
                                   final IShare listener) {

        final List<String> toTags = params.get("to");
        final String to = toTags != null && toTags.size() != 0 ? toTags.get(0) : "";

        final List<String> subjectTags = params.get("subject");
        final String subject = subjectTags != null && subjectTags.size() != 0 ? subjectTags.get(0) : "";

        final List<String> bodyTags = params.get("body");
        final String body = bodyTags != null && bodyTags.size() != 0 ? bodyTags.get(0) : "";

        // The reported result is whatever openEmail returns.
        final boolean res = UIntents.openEmail(context, to, subject, body, "");
        notifyParentOfShareFinish(listener, TShare.EMAIL, res);
    }

    private static void sharePhone(final Context context, final String link,
                                   final IShare listener) {

        // Reports whatever openDialer returns.
        final boolean res = UIntents.openDialer(context, link);
        notifyParentOfShareFinish(listener, TShare.PHONE, res);
    }

    /**
     * The listener may be null, in which case the outcome is dropped.
     */
    private static void notifyParentOfShareFinish(final IShare listener, final TShare type,
                                                  final boolean isSuccess) {
        if (listener != null) {
            if (isSuccess) {
                listener.shareSuccess(type);
            } else {
                listener.shareFailed(type);
            }
        }
    }
}
