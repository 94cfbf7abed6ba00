/*
 * Lets each TabItemHolder report clicks and content setup back to HTabs, which implements it.
 */
package com.landaria.ui.tabbar;

import com.landaria.config.entities.ConfTabItem;

interface ITabItemsClickListener {
	public void onTabItemClicked(TabItemHolder tabItem);
	public void setTabContentForTabType(TTabItems tabType, ConfTabItem tabInfo);
}
