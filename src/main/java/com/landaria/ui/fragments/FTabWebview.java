/*
 * Shows one web address or file in a tab, built on the shared web view base; when marked first it
 * brings the web view forward, and on a login change it reloads the tab's URL.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;

/**
 * A Fragment that is used to display a single web address/file.
 */
public class FTabWebview extends FWebViewAbstract
{
	public FTabWebview() {}

	@SuppressLint("ValidFragment")
	public FTabWebview(final TTabItems a_tti, final ConfTabItem a_tc)
	{
		super(a_tti, a_tc);
	}

	@Override
	public void markAsFirst()
	{
		super.markAsFirst();
		if (web_view != null)
			web_view.bringToForeground();
	}

	@Override
	protected void refreshWebViewOnLoginStateChanged() {
		UDebug.log("REFRESHING PAGE :: FTabWebview :: Original url :: " + getUrlForTab());
		// Clearing history and resetting the loaded flag make the reload behave as a first load.
		web_view.clearHistory();
		atLeastOneSiteLoaded = false;
		web_view.loadUrl(getUrlForTab());
	}
}
