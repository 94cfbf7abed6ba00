/*
 * Declares a lookup for the host of the last internal link, plus four footer click listeners:
 * back, share, browser forward and browser back.
 */
package com.landaria.ui.fragments.interfaces;

import android.view.View;

public interface ILinkCommunicator {
	public String getHostOfLastInternalLink();

	public View.OnClickListener getFooterBackClickListener();
	public View.OnClickListener getFooterShareClickListener();
	public View.OnClickListener getFooterBrowserFwClickListener();
	public View.OnClickListener getFooterBrowserBackClickListener();
}
