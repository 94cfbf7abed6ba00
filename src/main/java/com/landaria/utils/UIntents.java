package com.landaria.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.landaria.R;

/**
 * Intent launch helpers. Most of them catch ActivityNotFoundException and show a toast instead of
 * crashing when no app handles the intent.
 */
public class UIntents {
    private static final String TAG = UString.makeTag(UIntents.class);
    /**
     * Open a given application inside the Google Play Store.
     *
     * @param ctx
     *            Context
     * @param fullPackageName
     *            The unique (reverse) domain name e.g. com.acme.app
     */
    public static void openAppInGoogleStore(final Context ctx, final String fullPackageName) {
        if (ctx == null) {
            return;
        }
        // The market: scheme needs a store app installed. If it is missing, the https-less web URL
        // is tried, and a toast is shown only if both fail.
        try {
            // open the Google Play Store, on the app page for the given package
            // name
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullPackageName)));
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
            try {
                // open the Google Play Website, on the app page for the given
                // package name
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + fullPackageName)));
            } catch (final ActivityNotFoundException anfe2) {
                Log.e(TAG, anfe2.getMessage());
                Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike openAppInGoogleStore, a null ctx throws here before the null check is reached.
     */
    public static void openThisAppInGoogleStore(final Context ctx) {
        openAppInGoogleStore(ctx, ctx.getPackageName());
    }

    /**
     * Open another application by the same developer from inside the Google
     * Store.
     *
     * @param ctx
     *            Context
     * @param developer
     *            The name of the developer whose applications should be
     *            displayed.
     */
    public static void openMoreAppsFromSameDeveloperInGoogleStore(final Context ctx, final String developer) {
        if (ctx == null || developer == null) {
            return;
        }
        // The developer name is URI-encoded so that spaces and symbols survive inside the query.
        final String encodedName = Uri.encode(developer);
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + encodedName)));
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:" + encodedName)));
            } catch (final ActivityNotFoundException anfe2) {
                Log.e(TAG, anfe2.getMessage());
                Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Open an email with prefilled address(es), subject and body, the chooserText is personalized chooser text dialog
     * displayed to the user
     *
     * @param ctx
     *            Context
     * @param addresses
     *            E-Mail addresses to send the email to.
     * @param subject
     *            Subject of the email
     * @param text
     *            Text of the email
     * @param chooserText
     *            personalized chooser text, if empty standard dialog displayed
     * @return true if an application successfully opened, false if not
     */
    public static boolean openEmails(final Context ctx, final String[] addresses, final CharSequence subject, final CharSequence text, final String chooserText) {
        if (ctx == null || addresses == null) {
            return false;
        }
        // Only the first address goes into the mailto URI; the full array is also passed as
        // EXTRA_EMAIL. A non-null but empty array throws here.
        final Uri uri = Uri.parse("mailto:" + addresses[0]);
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        if (subject != null && subject.length() > 0) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // Text must be non-null; only subject is null-checked.
        if (UString.stringExists(text.toString())) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent intent = emailIntent;
        // A chooser is used only when chooser text is present; otherwise the system picks the
        // handler directly.
        if (UString.stringExists(chooserText)) {
            intent = Intent.createChooser(emailIntent, chooserText);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
            Toast.makeText(ctx, R.string.toast_no_application_found_for_action, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static boolean openDialer(Context ctx, String phone){

        // The string is parsed as given, so the caller must supply a full URI such as tel:123. A
        // null phone or ctx throws.
        if (phone.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phone));
            try {
                ctx.startActivity(intent);
                return true;
            } catch (final ActivityNotFoundException anfe) {
                Log.e(TAG, anfe.getMessage());
                Toast.makeText(ctx, R.string.toast_no_application_found_for_action, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return false;
    }

    /**
     * Open an email with prefilled address, subject and body.
     *
     * @param ctx
     *            Context
     * @param address
     *            E-Mail address to send the email to.
     * @param subject
     *            Subject of the email.
     * @param text
     *            Text of the email
     * @return true if an application successfully opened, false if not
     */
    public static boolean openEmail(Context ctx, final String address, final CharSequence subject, final CharSequence text, final String chooserText) {
        return openEmails(ctx, new String[] {address }, subject, text, chooserText);
    }

    /**
	 * Open an SMS application.
	 *
	 * @param ctx
	 *            Context
	 * @param number
	 *            Phone number
	 * @param body
	 *            SMS Body
	 */
	public static void openSMS(final Context ctx, final String number, final String body) {
		final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setType("vnd.android-dir/mms-sms");
        // The number and body extras are added only when non-empty, leaving the messaging app's
        // fields blank otherwise.
        if (UString.stringExists(number)) {
            sendIntent.putExtra("address", number);
        }
        if (UString.stringExists(body)) {
            sendIntent.putExtra("sms_body", body);
        }
		try {
			ctx.startActivity(sendIntent);
        } catch (final ActivityNotFoundException anfe) {
            Log.e(TAG, anfe.getMessage());
			Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @param ctx
	 *            CONTEXT
	 * @return <b>true</b> if PlayStore App is installed on the device, <b>false</b> otherwise
	 */
  public static boolean isPlayStoreInstalled(final Context ctx) {
    final PackageManager pm = ctx.getPackageManager();
    try {
      // vending is the codename for the play store
      pm.getApplicationInfo("com.android.vending", 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, e.getMessage());
      return false;
    }
    return true;
  }

	/**
	 * Open a given Uri within the default browser application.
	 *
	 * @param ctx
	 *            Context
	 * @param link
	 *            Uri to load
	 */
	public static void openLinkInBrowser(final Context ctx, final Uri link) {
		if (ctx != null && link != null) {
			final Intent openIntent = new Intent(Intent.ACTION_VIEW, link);
			try {
				ctx.startActivity(openIntent);
            } catch (final ActivityNotFoundException anfe) {
                Log.e(TAG, anfe.getMessage());
				Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Share a link with another application.
	 *
	 * @param ctx
	 *            Context
	 * @param link
	 *            The link
	 */
	public static void shareLink(final Context ctx, final String link) {
        if (ctx != null && UString.stringExists(link)) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
      		try {
      			// The chooser is given an empty title.
      			ctx.startActivity(
                  Intent.createChooser(shareIntent, ""));
          } catch (final ActivityNotFoundException anfe) {
              Log.e(TAG, anfe.getMessage());
      			Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
      		}
        }
	}

    public static void shareLinkWithText(final Context ctx, final String link, final String text) {
        
        if (ctx != null && (UString.stringExists(link) || UString.stringExists(text))) {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            StringBuilder finalString = new StringBuilder();
            // The text comes first with a separating space, then the link. For example, "Look" and
            // "x.io" give "Look x.io", while text alone gives "Look ".
            finalString.append(UString.stringExists(text) ? (text + " ") : "");
            finalString.append(!UString.stringExists(link) ? "" : link);
            
            shareIntent.putExtra(Intent.EXTRA_TEXT, finalString.toString());
            try {
                ctx.startActivity(
                    Intent.createChooser(shareIntent, ""));
            } catch (final ActivityNotFoundException anfe) {
                Log.e(TAG, anfe.getMessage());
                Toast.makeText(ctx, ctx.getString(R.string.toast_no_application_found_for_action), Toast.LENGTH_LONG).show();
            }
        }
    }
    
	/**
   * Indicates if an application with the given package name is installed on the device.
   *
   * @param ctx
   * Context
	 * @param packageName
	 *            Name of the application package to check for installation.
	 * @return true if the package is installed, false if not.
	 */
	public static boolean isPackageExisted(final Context ctx, final String packageName) {
		// A null ctx or an empty name returns false without querying the package manager.
		if (ctx != null && UString.stringExists(packageName)) {
			final PackageManager pm = ctx.getPackageManager();
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
				return true;
        } catch (final PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, nnfe.getMessage());
			}
		}
		return false;
	}
}
