package com.landaria.loginregister;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.ui.activities.ALogin;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.cookies.WebkitCookieManagerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

public class MLogin extends Observable {
	private final String	CHECK_URL_USERNAME_PLACEHOLDER	= "\\$\\$USER\\$\\$";
	private	static MLogin	sInstance			= null;
	private static final String		TAG				= UString.makeTag(MLogin.class);
	private HLoginState		mStateChangeHelper	= null;
	private	CheckRedirectionTask mAsyncTask		= null;

	private MLogin() {
		mStateChangeHelper = new HLoginState(false);
	}

	public static MLogin instance() {
		if (sInstance == null) {
			sInstance = new MLogin();
		}
		return (sInstance);
	}

	public void initialize(Context context) {
		if (context != null) {
			// Seeds the helper with the stored login state; a null context keeps the default of
			// logged out.
			mStateChangeHelper = new HLoginState(HUser.instance().isLoggedIn());
		}
	}

	/*
		Login Detection & Actions
	*/

	/**
	 * Is the login functionnality enabled ?
	 * @return boolean
	 */
	public boolean isConnectEnabled() {
		return (AppConfig.instance().login.isEnabled);
	}

	/**
	 * Does the url belongs to the login urls
	 * @param url
	 * @return true if url is either loginUrl or signUpUrl
	 */
	public boolean isConnectUrl(String url) {
		boolean	isConnectUrl = false;

		// Null or empty URLs are never connect URLs, even when login is enabled.
		if ((url == null) || (url.isEmpty())) {
			return (false);
		}
		final ConfLogin	loginConfig = AppConfig.instance().login;
		if (loginConfig.isEnabled && UString.stringExists(url)) {
			if (UUrl.urlsMatchOnPath(url, loginConfig.loginUrl) ||
			    UUrl.urlsMatchOnPath(url, loginConfig.signUpUrl)) {
				isConnectUrl = true;
			}
		}
		return (isConnectUrl);
	}

	/**
	 * Does the url indicates that logout is complete
	 * @param url
	 * @return boolean
	 */
	public boolean isLogoutCompleteUrl(String url) {
		final ConfLogin	loginConfig = AppConfig.instance().login;
		return (loginConfig.isEnabled &&
		        UString.stringExists(url) &&
		        (loginConfig.logoutPattern != null) &&
		        loginConfig.logoutPattern.matcher(url).matches());
	}

	/**
	 * Does the url indicates that login is complete
	 * @param url
	 * @return boolean
	 */
	public boolean isLoginCompleteUrl(String url) {
		final ConfLogin	loginConfig = AppConfig.instance().login;
		return (loginConfig.isEnabled &&
		        UString.stringExists(url) &&
		        (loginConfig.loginSuccessPattern != null) &&
		        loginConfig.loginSuccessPattern.matcher(url).matches());
	}

	/**
	 * Does the url belongs to the login url
	 * @param url
	 * @return true if same as the login url
	 */
	public boolean isLoginUrl(String url) {
		final ConfLogin	loginConfig = AppConfig.instance().login;
		boolean			result      = false;

		// The first clause matches a subset of the second, so the result equals the second clause
		// alone.
		result = result ||
		         (loginConfig.isEnabled &&
		          UString.stringExists(url) &&
		          UUrl.urlsMatchOnPathAndQuery(url, loginConfig.loginUrl) &&
				  url.contains("wp-login.php"));

		result = result ||
		         (loginConfig.isEnabled &&
		          UString.stringExists(url) &&
		          UUrl.urlsMatchOnPathAndQuery(url, loginConfig.loginUrl));

		return (result);
	}

	/**
	 * Does the url belongs to the sign up url
	 * @param url
	 * @return true if same as the sign up url and a sign up form input is configured
	 */
	public boolean isRegisterUrl(String url) {
		final ConfLogin	loginConfig = AppConfig.instance().login;

		return (loginConfig.isEnabled &&
		        UString.stringExists(url) &&
		        UUrl.urlsMatchOnPath(url, loginConfig.signUpUrl) &&
		        UString.atLeastOneStringExists(loginConfig.signUpFormInputId, loginConfig.signUpFormInputName));
	}

	/**
	 * Should I open the login page in a modal transparent activity ?
	 * @return true if login is enabled, shown on start and a login url exists
	 */
	public boolean isModalEnabled() {
		final ConfLogin loginConfig = AppConfig.instance().login;
		return (loginConfig.isEnabled && loginConfig.showLoginOnStart && UString.stringExists(loginConfig.loginUrl));
	}

	/**
	 * Returns the intent to open the login modal activity
	 * @param context
	 * @param loginUrl
	 * @return the intent opening ALogin on the given url
	 */
	public Intent getModalScreenIntent(Context context, String loginUrl) {
		Intent	modalIntent = new Intent(context, ALogin.class);

		// CLEAR_TOP with SINGLE_TOP reuses an ALogin already on the stack instead of stacking
		// another.
		modalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		modalIntent.putExtra(ALinksBase.BUNDLE_URL, loginUrl);
		modalIntent.putExtra(ALinksBase.BUNDLE_TYPE, TUrlNavigation.INTERNAL);
		modalIntent.putExtra(ALinksBase.BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL, true);
		return (modalIntent);
	}

	public Intent getModalScreenIntent(Context context) {
		return (getModalScreenIntent(context, AppConfig.instance().login.loginUrl));
	}

	/*
		User Actions on login / signup buttons
	*/
	/**
	 * Notifies the observers that the user logged in
	 */
	public void onUserManuallyLoggedIn() {
		setChanged();
		notifyObservers(true);
	}

	/**
	 * Notifies the observers that the user logged out
	 */
	public void onUserManuallyLoggedOut() {
		setChanged();
		notifyObservers(false);
	}

	/*
		Login detection
	*/
	public void onLoginStateChanged(Context ctx, boolean hasValidLogin) {
		// The helper decides whether the state really changed; the callback then runs onConnect or
		// onLogout only with a non-null context.
		mStateChangeHelper.handleStateChangeIfNecessary(ctx, hasValidLogin, new ILoginStateChanged() {
			@Override public void onLoginStateChanged(boolean loggedIn) {
				UDebug.log("MLogin | login state changed to ["+loggedIn+"]");
				if (ctx != null) {
					if (loggedIn) {
						MLogin.this.onConnect(ctx);
					} else {
						MLogin.this.onLogout(ctx);
					}
				}
			}
		});
	}

	/*
		Login async check
	*/
	public void checkLoginStateIfNotAlreadyChecking() {
		if (AppConfig.instance().login.isEnabled) {
			// Starts a check only when none exists or the last one has FINISHED; a running or
			// pending task is left alone rather than restarted.
			if ((mAsyncTask == null) || (mAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
				checkLogin();
			}
		}
	}

	/*
		Callbacks
	*/
	private void onConnect(Context context) {
		if (context != null) {
			UDebug.log("MLogin | onConnect");
		}
	}

	private void onLogout(Context context) {
		if (context != null) {
			UDebug.log("MLogin | onLogout");
			// On logout the stored user is purged and every cookie is cleared, so later checks
			// send no session.
			HUser.instance().purge(context);
			HCookies.clearAll();
		}
	}

	/*
		Private methodes
	*/
	private void checkLogin() {
		// Cancels any running check before a new one starts, so a stale result cannot be notified
		// after a newer check.
		if (mAsyncTask != null) {
			mAsyncTask.cancel(true);
		}

		final String loginCheckURL = AppConfig.instance().login.loginCheckURL;

		if (!UString.stringExists(loginCheckURL)) {
			Log.w(TAG, "MLogin | Trying to detect login without a testURL");
			return;
		}

		final String username = HUser.instance().getLastKnownUserID();
		// Substitutes the first placeholder only, and only when a user ID is known; the pattern
		// escapes '$' because replaceFirst treats its first argument as a regex.
		final String newUrl = (UString.stringExists(username)) ?
		                      loginCheckURL.replaceFirst(CHECK_URL_USERNAME_PLACEHOLDER, username) :
		                      loginCheckURL;

		// The regex's escapes are taken out, so this looks for "$$USER$$" itself.
		if (newUrl.contains(CHECK_URL_USERNAME_PLACEHOLDER.replace("\\", ""))) {
			return; // Placeholder left unreplaced, don't query this url
		}

		mAsyncTask = new CheckRedirectionTask();
		mAsyncTask.execute(newUrl);
	}

	private class CheckRedirectionTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... url) {
			try {
				UDebug.log("MLogin | Checking login...");
				URL url0 = new URL(url[0]);
				UDebug.log("MLogin | Checking login...LoginURL: ["+url0.toString()+"]");
				HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url0.openConnection());
				con.setInstanceFollowRedirects(true);
				// The request carries the webview's cookies, joined with ';', so the check sees
				// the same session as the pages.
				if (WebkitCookieManagerProxy.instance().getCookieStore().getCookies().size() > 0) {
					con.setRequestProperty("Cookie", TextUtils.join(";", WebkitCookieManagerProxy.instance().getCookieStore().getCookies()));
				}
				con.connect();
				UDebug.log("MLogin | Checking login...ResponseCode: ["+con.getResponseCode()+"]");
				UDebug.log("MLogin | Checking login...ResponseMessage: ["+con.getResponseMessage()+"]");
				// A 404 counts as logged out without reading the body.
				if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					return false;
				}

				InputStream         is   = con.getInputStream();
				final ConfLogin	    loginConfig = AppConfig.instance().login;
				// With no configured check strings, or any final status other than 200, the result
				// depends only on whether the followed redirect ended on the check URL's path.
				if ((loginConfig.loginCheckStringMessages == null) || loginConfig.loginCheckStringMessages.size() == 0 || con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					String redirectUrl = con.getURL().toString();
					UDebug.log("MLogin | Checking login...RedirectURL: ["+redirectUrl+"]");
					return (UUrl.urlsMatchOnPath(redirectUrl, url0.toString(), true));
				} else {
					String html = readStream(is);
					UDebug.log("MLogin | Checking login...HTML: ["+html+"]");
					UDebug.log("MLogin | Checking login...HTML: ["+html.contains("You are currently logged in as")+"]");
					if (HLoginModal.htmlContainsAtLeastOneString(html, loginConfig.loginCheckStringMessages)) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed check says nothing of the login, so no observer is told.
				return null;
			}
			// A 200 body holding none of the check strings reports logged out.
			return (false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			UDebug.log("MLogin | Checking login...Finished with ["+result+"]");
			// Observers receive the Boolean result only when it is not null.
			if (result != null) {
				MLogin.this.setChanged();
				MLogin.this.notifyObservers(result);
			}
		}
	}

	private String readStream(InputStream is) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		String line = null;
		try {
			// Lines are appended without separators, so the result loses line breaks; check
			// strings spanning a break would not match.
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				System.out.println("MLogin | RESPONSE line:: " + line);
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			UDebug.printExceptionStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
					UDebug.printExceptionStackTrace(e);
				}
			}
		}
		return sb.toString();
	}
}
