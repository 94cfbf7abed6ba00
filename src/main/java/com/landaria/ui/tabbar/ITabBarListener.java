/*
 * Receives tab bar events from HTabs: tab selections, content setup for a slot, status bar color
 * strings, bar position states and the measured bar height.
 */
package com.landaria.ui.tabbar;

import com.landaria.config.entities.ConfTabItem;

public interface ITabBarListener {
	public void onTabSelected(TTabItems selected);
	public void setTabContentForTabType(TTabItems tabType, ConfTabItem tabInfo, boolean select);
	public void setStatusBarColorForTab(String tabStatusbarColor);
	public void onTabBarStateChanged(int yState, int posY, int tabsH, int tabBarShadowH, boolean animated);
	public void onTabBarHeightChanged(int tabBarHeight);
}
