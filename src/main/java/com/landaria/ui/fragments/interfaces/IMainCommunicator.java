/*
 * Extends ICommunicatorBase with callbacks for tab URLs, configuration JSON, tab loading progress,
 * push URLs, fullscreen and web view scrolling. getUrlForTabType, onFullscreenToggled,
 * onWebViewVerticalScrolled(int) and onWebViewStoppedScrolling have the same signatures as the
 * HTabs methods of the same names.
 */
package com.landaria.ui.fragments.interfaces;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.download.FileDownloader;

public interface IMainCommunicator extends ICommunicatorBase {
	public String getUrlForTabType(TTabItems tabType);
	public void onConfigurationSelected(String configurationJsonCommunication);
	public FileDownloader getFileDownloader();

	public void onTabContentProgress(FTabBase tab, String tabUrl, ConfTabItem tabItemInfo, int progress);
	public UrlNavigation getUrlNav();
	public void onToggleFullScreen(boolean toggleFullScreen);
	public void onConfirmButtonClicked();
	public void onPageChanged(String objectId, String pageUrl);
	public void openUrlFromPush(String url);


	public void onFullscreenToggled(boolean toggleOn);
	public void onWebViewVerticalScrolled(int dY);
	public void onWebViewStoppedScrolling();
}
