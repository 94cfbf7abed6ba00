package com.landaria.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class HIntentLink {
    private static final int UNKNOWN_INTENT = 0;
    private static final int TWITTER = 1;
    private static final int SOUNDCLOUD = 2;
    private static final int CANT_HANDLE = -1;

    public static boolean handle(Context ctx, String url) {
        int intentType = getIntentType(url);

        if (intentType == CANT_HANDLE) {
            return false;
        } else {

            // Stays empty for types that reach the default branch; only the Twitter and SoundCloud
            // cases set it.
            String packageName = "";

            switch (intentType) {
                case UNKNOWN_INTENT:
                    // True without starting anything, so the caller treats the link as consumed
                    // and does not load it.
                    return true;
                case TWITTER:
                    packageName = "com.twitter.android";
                    break;
                case SOUNDCLOUD:
                    url = getSoundCloudURL(url);
                    packageName = "com.soundcloud.android";
                    break;
                default:
                    break;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));

            PackageManager manager = ctx.getPackageManager();
            List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
            // An empty result means no installed app can view the URL, so the store page for
            // packageName is opened.
            if (info != null && info.size() > 0) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url)));
            } else {
                // app not installed, open its store page instead
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + packageName)));
            }

            return true;
        }
    }

    private static int getIntentType(String url) {
        // The URL must be non-null, or startsWith throws NullPointerException.
        if (url.startsWith("twitter://")) {
            return TWITTER;
        } else if (url.startsWith("intent://")) {
            if (url.contains("scheme=soundcloud")) {
                return SOUNDCLOUD;
            }

            return UNKNOWN_INTENT;
        }

        return CANT_HANDLE;
    }

    private static String getSoundCloudURL(String url) {
        String base = "soundcloud://tracks:";
        String suffix = url.substring(16, url.indexOf("#", 16));

        return base + suffix;
    }
}
