package com.landaria.ui.tabbar;

import com.landaria.R;

/**
 * Fixed slots for the five tab bar positions, with the view stub and content ids for each.
 */
public enum TTabItems {
	FIRST(0, R.id.tabbar_item_home_viewstub, R.id.tabbar_content_first_viewstub, R.id.tabbar_content_first),
	SECOND(1, R.id.tabbar_item_second_viewstub, R.id.tabbar_content_second_viewstub, R.id.tabbar_content_second),
	THIRD(2, R.id.tabbar_item_third_viewstub, R.id.tabbar_content_third_viewstub, R.id.tabbar_content_third),
	FOURTH(3, R.id.tabbar_item_fourth_viewstub, R.id.tabbar_content_fourth_viewstub, R.id.tabbar_content_fourth),
	FIFTH(4, R.id.tabbar_item_alerts_viewstub, R.id.tabbar_content_alerts_viewstub, R.id.tabbar_content_alerts),
	// Aliases
	ALERTS(4, R.id.tabbar_item_alerts_viewstub, R.id.tabbar_content_alerts_viewstub, R.id.tabbar_content_alerts);

	/**
	 * Fields are non-final so setNewValues can rewrite ALERTS at runtime; the change applies to
	 * the whole process.
	 */
	public int position;
	public int tabItemViewStubResId;
	public int tabContentViewStubResId;
	public int tabContentFrameLayoutId;

	TTabItems(int pos, int tabViewStubId, int tabContentViewStubResId, int tabContentFrameLayoutId) {
		position = pos;
		tabItemViewStubResId = tabViewStubId;
		this.tabContentViewStubResId = tabContentViewStubResId;
		this.tabContentFrameLayoutId = tabContentFrameLayoutId;
	}

	/**
	 * NOTE :: used for ALERTS values only, when the ALERTS tab is switching positions
	 * from last to one of the middle ones (depending on the number of tabs set in JSON)
	 */
	public void setNewValues(TTabItems newInstance) {
		// A null argument leaves the values unchanged.
		if (newInstance != null) {
			// override the fields directly
			this.position = newInstance.position;
			this.tabItemViewStubResId = newInstance.tabItemViewStubResId;
			this.tabContentViewStubResId = newInstance.tabContentViewStubResId;
			this.tabContentFrameLayoutId = newInstance.tabContentFrameLayoutId;
		}
	}
}
