/*
 * Builds and drives a bottom tab bar of up to five slots, filled in order from the configured tab
 * items. An alerts item takes whichever slot is free next. setupTabs must run first: it inflates
 * the bar, builds a TabItemHolder for each slot in mTabs, and waits for layout to measure the bar.
 * The holders report clicks back through onTabItemClicked, which updates mCurTabSelected and
 * notifies the ITabBarListener. Web view scroll deltas move the bar's top between a shown and a
 * hidden position, and each move is reported as a snapped or scrolling state.
 */
package com.landaria.ui.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.entities.ConfTab;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.interfaces.IOnBackPressed;
import com.landaria.redirect.TRedirect;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.utils.Dimensions;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UScreen;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.utils.UViews;
import com.landaria.webview.UrlNavigation;

public class HTabs implements ITabItemsClickListener, IOnBackPressed {

	/**
	 * These are the bar positions reported to onTabBarStateChanged: SNAPPED_TOP means fully shown,
	 * and SNAPPED_BOTTOM means pushed fully down by the bar's own height.
	 */
	public static final int STATE_SCROLLING = 0,
			STATE_SNAPPED_TOP = 1,
			STATE_SNAPPED_BOTTOM = 2;

	public static final int MAX_TAB_ITEMS_COUNT = 5;
	private static final String TAG = UString.makeTag(HTabs.class);

	private View tab_bar_container;
	private View top_separator;

	private ColorStateList mTabItemsColorStateList;
	/**
	 * The array is indexed by TTabItems.position, and a slot stays null when fewer items are
	 * configured.
	 */
	private TabItemHolder[] mTabs = new TabItemHolder[MAX_TAB_ITEMS_COUNT];
	private ITabBarListener mCallback;
	private Context mCtx;
	/**
	 * Tabs are compared by identity, so the ALERTS alias and the generic constant for the same
	 * slot count as different tabs.
	 */
	private TTabItems mCurTabSelected = TTabItems.FIRST;
	/**
	 * These are pixel sizes; mTabBarH includes the shadow and stays 0 until the first pre-draw
	 * measurement.
	 */
	private int mTabBarH = 0, mTabBarInitialTopMargin = 0, mTmpTopMargin = 0, mStatusBarH = 0, mBottomNavBarH = 0, mScreenH = 0, mTabBarShadowH = 0;
	private Dimensions mScrollDimensions;

	public HTabs(Context ctx, ITabBarListener callback) {
		mCtx = ctx;
		mCallback = callback;
	}

	/**
	 * tab is matched as a URL on path and query, and a URL with no match does nothing.
	 */
	public void changeTabState(Boolean isOn, String tab) {
		TabItemHolder holder = getTabHolderByUrl(tab);
		if (holder != null) {
			if (isOn) {
				holder.selectTab(false);
			} else {
				holder.deselectTab();
			}
		}
	}

	/**
	 * Returns true as soon as any slot holds a holder.
	 */
	public boolean isInitialized() {
		boolean isInit = false;
		for (TabItemHolder tabItemHolder : mTabs) {
			if (tabItemHolder != null) {
				isInit = true;
			}
		}
		return isInit;
	}

	@Override
	public void onTabItemClicked(TabItemHolder tabHolder) {
		System.out.println("TAB ITEM CLICKED :: " + tabHolder.getTabType() + "|" + tabHolder.getTabInfo().label);

		// The URL is read from the tab being left, before mCurTabSelected changes, so that slot
		// must be filled.
		boolean isInternal = UrlNavigation.isInternalUri(Uri.parse(mTabs[mCurTabSelected.position].getTabInfo().url));

		// The new tab is marked selected before the old one is cleared; the inequality check keeps
		// both calls from hitting the same holder.
		if (tabHolder.getTabType() != mCurTabSelected) {
			setTabItemSelectionType(mTabs[tabHolder.getTabType().position], true);
			setTabItemSelectionType(mTabs[mCurTabSelected.position], false);

			mCurTabSelected = tabHolder.getTabType();

			mCallback.onTabSelected(mCurTabSelected);

			// An empty per-tab color falls back to the app-wide styling color.
			if (UString.stringExists(tabHolder.getTabInfo().statusBarColor)) {
				mCallback.setStatusBarColorForTab(tabHolder.getTabInfo().statusBarColor);
			} else {
				mCallback.setStatusBarColorForTab(AppConfig.instance().styling.statusBarColor);
			}

		} else if (!AppConfig.instance().navigation.isOpenLinkInNewScreen(isInternal)) {
			// Tapping the already selected tab sends the selection again, unless the navigation
			// config opens such links in a new screen.
			mCallback.onTabSelected(mCurTabSelected);
		}
	}

	@Override
	public void setTabContentForTabType(TTabItems tabType, ConfTabItem tabInfo) {
		if (mCallback != null) {
			mCallback.setTabContentForTabType(tabType, tabInfo, mCurTabSelected != null && mCurTabSelected == tabType);
		}
	}

	/**
	 * This must run before the scroll and selection methods, because they read tab_bar_container
	 * and mTabs.
	 */
	public void setupTabs(Activity parent) {
		if (parent == null) {
			return;
		}
		ConfTab tab = AppConfig.instance().tab;

		mScreenH = UScreen.getScreenHeight(mCtx);
		mStatusBarH = UScreen.getStatusBarHeight(mCtx);
		mBottomNavBarH = UScreen.getNavBarHeight(mCtx);
		// A ViewStub is replaced in the hierarchy when it inflates, so a second call would find no
		// stub here.
		tab_bar_container = ((ViewStub) parent.findViewById(R.id.tabbar_viewstub)).inflate();
		top_separator = tab_bar_container.findViewById(R.id.tab_bar_top_separator);

		ConfStyling style = AppConfig.instance().styling;
		if (UString.stringExists(style.tabBarBckgndColor)) {
			try {
				final int color = Color.parseColor(style.tabBarBckgndColor);
				tab_bar_container.findViewById(R.id.tab_bar_inner_container).setBackgroundColor(color);
				// A light background gets the dark border color, and a dark background gets the
				// light one.
				top_separator.setBackgroundColor(UViews.getColor(mCtx, UMisc.isColorLight(color)?R.color.tab_bar_top_border_dark:R.color.tab_bar_top_border_light));
			} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
				Log.e(TAG, "Unable to set tab background color. " + e.getMessage());
				UDebug.printExceptionStackTrace(e);
				// If the color cannot be parsed, the background stays unchanged and the dark
				// border is used.
				top_separator.setBackgroundColor(UViews.getColor(mCtx, R.color.tab_bar_top_border_dark));
			}
		}

		// Both colors must be present. If either is missing or fails to parse, the list stays null
		// and the grey and magenta defaults below are used.
		if (UString.stringsExist(style.tabBarBtnDefaultColor, style.tabBarBtnSelectedColor)) {
			try {
				int defaultColor = Color.parseColor(style.tabBarBtnDefaultColor);
				int selectedColor = Color.parseColor(style.tabBarBtnSelectedColor);
				mTabItemsColorStateList = getColorStateList(defaultColor, selectedColor);
			} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
				Log.e(TAG, "Unable to set the parse the selector colors for the tab items :: " + e.getMessage());
				UDebug.printExceptionStackTrace(e);
			}
		}

		if (mTabItemsColorStateList == null) { // if still didn't manage to set the colors through custom logic, use the default ones as fallback
			mTabItemsColorStateList = getDefaultTabColorStateList();
		}

		if (tab.items.size() > 0) {
			for (ConfTabItem tabItem : tab.items) {
				if (tabItem != null) {
					if (ConfTabItem.JsonTabItemType.WEBVIEW.isType(tabItem.tabType)) {
						// Slots fill from the lowest index first, and any items left after all
						// five slots are filled are skipped.
						TTabItems tabEnum = getNextEmptyGenericTab();
						if (tabEnum == null) {
							continue; // max number of tabs has been reached
						}
						mTabs[tabEnum.position] = new TabItemHolder(mCtx,
								this,
								(ViewStub) tab_bar_container.findViewById(tabEnum.tabItemViewStubResId),
								(ViewStub) parent.findViewById(tabEnum.tabContentViewStubResId),
								tabItem,
								mTabItemsColorStateList,
								tabEnum);

					} else if (ConfTabItem.JsonTabItemType.ALERTS.isType(tabItem.tabType)) {
						TTabItems tabEnum = getNextEmptyGenericTab(); // so far no alerts tab, so get the next generic/empty one
						if (tabEnum == null) continue;
						// and assign its values to alerts -- since alerts is used as the reference in code after this point
						TTabItems newValueForAlertsEnum = getTabItemFromPosition(tabEnum.position, TTabItems.ALERTS);
						// This rewrites the shared ALERTS constant for the whole process. Example:
						// items [webview, alerts, webview] put the first at FIRST and give ALERTS
						// the position and stub ids of SECOND. The last webview then lands in
						// THIRD, because slot 1 is now taken.
						TTabItems.ALERTS.setNewValues(newValueForAlertsEnum);

						mTabs[TTabItems.ALERTS.position] = new TabItemHolder(mCtx,
								this,
								(ViewStub) tab_bar_container.findViewById(TTabItems.ALERTS.tabItemViewStubResId),
								(ViewStub) parent.findViewById(TTabItems.ALERTS.tabContentViewStubResId),
								tabItem,
								mTabItemsColorStateList,
								TTabItems.ALERTS);
					}
				}
			}

			//select default tab
			try {
				// defaultShowingTab is 1-based. A value out of range, or an empty slot, throws,
				// and the exception is only printed.
				mTabs[AppConfig.instance().general.defaultShowingTab - 1].selectTab(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// When slot 0 holds an alerts item, the slot at the configured item count minus
				// one is selected instead; for example, three configured items select mTabs[2].
				if (ConfTabItem.JsonTabItemType.ALERTS.isType(mTabs[0].getTabInfo().tabType)) {
					mTabs[tab.items.size() - 1].selectTab(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The shadow height is read before contentViewChanged, so getTabBarH is already correct
		// inside the pre-draw callback.
		mTabBarShadowH = mCtx.getResources().getDimensionPixelSize(R.dimen.tab_bar_shadow_height);

		mScrollDimensions = new Dimensions();

		contentViewChanged();

		// show/hide tab based on show tab menu config parameter
		if (!tab.showTabMenu) {
			// The pre-draw callback and the scroll methods also return early when the menu is
			// switched off.
			tab_bar_container.setVisibility(View.GONE);
		}
	}

	public void onInitialLoadingFinished() {
		TabItemHolder curTab = mTabs[mCurTabSelected.position];
		if (curTab != null) {
			setTabItemSelectionType(curTab, true);
			if (mCallback != null) {
				mCallback.setStatusBarColorForTab(curTab.getTabInfo().statusBarColor);
			}
		}
	}

	public void contentViewChanged(final boolean forceShowTabBarOnNewDimensions) {
		// The measurement waits for pre-draw because the bar's height is 0 before layout.
		UViews.waitForOnPreDraw(tab_bar_container, new UViews.IOnPreDrawListener() {
			@Override
			public void onPreDraw(View v) {
				if (!AppConfig.instance().tab.showTabMenu) {
					return;
				}
				mTabBarH = v.getHeight();
				if (AppConfig.instance().tab.autoHideTabMenu) {
					mCallback.onTabBarHeightChanged(getTabBarH());
				}
				// This is the top of the fully shown bar. Example: screen 1920, bar 168, nav bar
				// 144 and status bar 72 give 1536, and the fully hidden top is 1536 + 168 = 1704.
				mTabBarInitialTopMargin = mScreenH - mTabBarH - mBottomNavBarH - mStatusBarH;
				setupContentAboveOrUnderTabBar(mTabBarH);

				// When asked, the bar snaps back to its shown position at the newly measured size.
				if (forceShowTabBarOnNewDimensions) {
					fullyShowTabBarOnScroll(false);
				}
			}
		});
	}

	public void contentViewChanged() {
		contentViewChanged(false);
	}

	/**
	 * Looks up the platform dimension by name and returns 0 if the resource is absent; the layout
	 * math uses mStatusBarH instead.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = mCtx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return mCtx.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void onWebViewVerticalScrolled(int dY, boolean forceShowHide) {
		if (!AppConfig.instance().tab.showTabMenu) {
			return;
		}
		// forceShowHide skips the per-tab auto-hide check, so fullscreen toggles move the bar even
		// when auto-hide is off.
		if ((forceShowHide || autoHideOnScrollForCurrentTab()) && tab_bar_container != null && mScrollDimensions != null) {
			mTmpTopMargin = tab_bar_container.getTop();
			mTmpTopMargin += dY;
			// A positive dY pushes the bar down, and its top is clamped between the shown and
			// hidden positions. Example: shown at 1536, height 168, top 1600 and dY 200 give 1800,
			// which is clamped to 1704 and reported as STATE_SNAPPED_BOTTOM.
			if (mTmpTopMargin < mTabBarInitialTopMargin) {
				mTmpTopMargin = mTabBarInitialTopMargin;
			} else if (mTmpTopMargin > mTabBarInitialTopMargin + mTabBarH) {
				mTmpTopMargin = mTabBarInitialTopMargin + mTabBarH;
			}
			UViews.setDimensions(tab_bar_container, mScrollDimensions.topMargin(mTmpTopMargin));
			if (mCallback != null) {
				// forceShowHide is passed on as the listener's animated flag.
				mCallback.onTabBarStateChanged(mTmpTopMargin == mTabBarInitialTopMargin + mTabBarH ? STATE_SNAPPED_BOTTOM : (mTmpTopMargin == mTabBarInitialTopMargin ? STATE_SNAPPED_TOP : STATE_SCROLLING), mTmpTopMargin, mTabBarH, mTabBarShadowH, forceShowHide);
			}
		}
	}

	public void onWebViewVerticalScrolled(int dY) {
		onWebViewVerticalScrolled(dY, false);
	}

	public void onWebViewStoppedScrolling() {
		if (!AppConfig.instance().tab.showTabMenu) {
			return;
		}
		if (autoHideOnScrollForCurrentTab() && tab_bar_container != null) {
			mTmpTopMargin = tab_bar_container.getTop();
			// The bar snaps to the nearer end. With the shown top at 1536 and height 168, the
			// midpoint is 1620, so a top of 1600 shows the bar and 1650 hides it.
			if (mTmpTopMargin < (int) (mTabBarInitialTopMargin + mTabBarH / 2.f)) {
				fullyShowTabBarOnScroll(true);
			} else {
				fullyHideTabBarOnScroll(true);
			}
		}
	}

	/**
	 * The slot for tabType must be filled, or this throws.
	 */
	public String getUrlForTabType(TTabItems tabType) {
		return mTabs[tabType.position].getTabInfo().url;
	}

	public TTabItems getCurrentSelectedTab() {
		return mCurTabSelected;
	}

	public void setTabBarVisibility(boolean show) {
		if (tab_bar_container != null)
			tab_bar_container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void jumpToFirstTab() {
		mTabs[TTabItems.FIRST.position].selectTab(true);
	}

	public void jumpToAlertsTab() {
		try {
			// With no alerts item configured, ALERTS keeps position 4, so this selects a fifth
			// webview tab if one exists; an empty slot throws and is caught here.
			mTabs[TTabItems.ALERTS.position].selectTab(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public String getCurSelectedTabLabel() {
		return mTabs[mCurTabSelected.position].getTabInfo().label.getLocalizedLabel();
	}

	public String getFirstTabLabel() {

		return mTabs != null && mTabs.length > 0 ? mTabs[0].getTabInfo().label.getLocalizedLabel() : "";
	}

	public void onFullscreenToggled(boolean fullScreen) {
		if (mTabs != null) {
			// The bar is both hidden and moved to its hidden offset, with force set so the
			// auto-hide setting does not block the move.
			if (fullScreen) {
				tab_bar_container.setVisibility(View.GONE);

				fullyHideTabBarOnScroll(false, true);

				// With auto-hide off, the current tab also gets setContentHeight with the bar
				// height; the flag is false when entering fullscreen and true when leaving.
				if (!AppConfig.instance().tab.autoHideTabMenu) {
					mTabs[mCurTabSelected.position].setContentHeight(mTabBarH, false);
				}

			} else {
				tab_bar_container.setVisibility(View.VISIBLE);

				fullyShowTabBarOnScroll(false, true);

				if (!AppConfig.instance().tab.autoHideTabMenu) {
					mTabs[mCurTabSelected.position].setContentHeight(mTabBarH, true);
				}

			}
		}
	}

	// if a non-alerts tab matches the url, jump to it and return true. If not, return false
	public boolean switchToTabWithUrl(String url) {
		if (UString.stringExists(url)) {
			TabItemHolder tabHolder = getTabHolderByUrl(url);
			// Holders built for the alerts item carry the ALERTS constant, so they are excluded
			// here even after ALERTS has moved slots.
			if (tabHolder != null && tabHolder.getTabType() != TTabItems.ALERTS) {
				System.out.println("TAB ITEM CLICKED :: switchToTabWithUrl :: " + url);
				tabHolder.selectTab(true);
				return true;
			}
		}
		return false;
	}

	public void showAlertTabs(TRedirect alertsPane) {
		// mCtx must be an AMainBase, and its tab at the alerts slot must be an FTabAlerts, or the
		// casts throw.
		AMainBase parent = (AMainBase) mCtx;

		// setupTabs gave the alerts tab its slot; its fragment is an FTabAlerts.
		int alertsPos = TTabItems.ALERTS.position;
		TabItemHolder tabHolder = mTabs[alertsPos];
		FTabAlerts fTab = (FTabAlerts) parent.getTab(alertsPos);
		switch (alertsPane) {
			case ALERTS_PUSHES:
				// The three alerts panes map to pager pages 0, 1 and 2 in that order.
				fTab.getViewPager().setCurrentItem(0);
				break;
			case ALERTS_INTERESTS:
				fTab.getViewPager().setCurrentItem(1);
				break;
			case ALERTS_SETTINGS:
				fTab.getViewPager().setCurrentItem(2);
				break;
			// Any other redirect returns before the tab selection changes.
			default:
				return;
		}
		// The old tab is cleared before the new one is selected, so calling this while alerts is
		// already current still leaves it selected.
		setTabItemSelectionType(mTabs[mCurTabSelected.position], false);
		setTabItemSelectionType(mTabs[tabHolder.getTabType().position], true);

		mCurTabSelected = tabHolder.getTabType();

		mCallback.onTabSelected(mCurTabSelected);

		if (UString.stringExists(tabHolder.getTabInfo().statusBarColor)) {
			mCallback.setStatusBarColorForTab(tabHolder.getTabInfo().statusBarColor);
		} else {
			mCallback.setStatusBarColorForTab(AppConfig.instance().styling.statusBarColor);
		}
	}

	@Override
	public boolean onBackPress() {
		return false;
	}

	/**
	 * Returns the measured height minus the shadow; for example, 168 with a 12 px shadow gives
	 * 156.
	 */
	public int getTabBarH() {
		return mTabBarH - mTabBarShadowH;
	}

	private ColorStateList getDefaultTabColorStateList() {
		int defaultColor = UViews.getColor(mCtx, R.color.app_grey);
		int selectedColor = UViews.getColor(mCtx, R.color.app_magenta);
		return getColorStateList(defaultColor, selectedColor);
	}

	private ColorStateList getColorStateList(int defaultColor, int selectedColor) {
		// Not activated maps to the default color and activated maps to the selected color; the
		// two specs exclude each other, so every state matches one of them.
		int[][] states = new int[][] {
				new int[] { -android.R.attr.state_activated}, // not activated
				new int[] {android.R.attr.state_activated}  // activated
		};

		int[] colors = new int[] {
				defaultColor,
				selectedColor
		};
		return new ColorStateList(states, colors);
	}

	/**
	 * Returns the lowest empty slot among the five generic constants, or null when all five are
	 * filled.
	 */
	private @Nullable TTabItems getNextEmptyGenericTab() {
		if (mTabs[TTabItems.FIRST.position] == null) {
			return TTabItems.FIRST;
		} else if (mTabs[TTabItems.SECOND.position] == null) {
			return TTabItems.SECOND;
		} else if (mTabs[TTabItems.THIRD.position] == null) {
			return TTabItems.THIRD;
		} else if (mTabs[TTabItems.FOURTH.position] == null) {
			return TTabItems.FOURTH;
		} else if (mTabs[TTabItems.FIFTH.position] == null) {
			return TTabItems.FIFTH;
		} else {
			return null;
		}
	}

	private void fullyHideTabBarOnScroll(boolean animate, boolean forceHardHide) {
		if (animate) {
			// 10000 px is far larger than the bar height, so the clamp lands on the hidden end;
			// the show methods pass -10000 and land on the shown end.
			onWebViewVerticalScrolled(10000, forceHardHide);
		} else {
			onWebViewVerticalScrolled(10000, forceHardHide);
		}
	}

	private void fullyHideTabBarOnScroll(boolean animate) {
		fullyHideTabBarOnScroll(animate, false);
	}

	public void fullyShowTabBarOnScroll(boolean animate, boolean forceHardShow) {
		if (animate) {
			onWebViewVerticalScrolled(-10000, forceHardShow);
		} else {
			onWebViewVerticalScrolled(-10000, forceHardShow);
		}
	}

	public void fullyShowTabBarOnScroll(boolean animate) {
		fullyShowTabBarOnScroll(animate, false);
	}

	/**
	 * Selecting a tab also reveals the bar and raises its container above sibling views; a null
	 * holder is ignored.
	 */
	private void setTabItemSelectionType(TabItemHolder tab, boolean isSelected) {
		if (tab != null) {
			tab.setSelection(isSelected);
			if (isSelected) {
				fullyShowTabBarOnScroll(false);
				tab_bar_container.bringToFront();
			}
		}
	}

	/**
	 * Returns true only when the current slot is filled and auto-hide is turned on in the config.
	 */
	private boolean autoHideOnScrollForCurrentTab() {
		return mTabs != null
				&& mTabs[mCurTabSelected.position] != null
				&& AppConfig.instance().tab.autoHideTabMenu;
	}

	/**
	 * The parameter shadows the field, and each holder receives the full height including the
	 * shadow.
	 */
	private void setupContentAboveOrUnderTabBar(int mTabBarH) {
		if (mTabs != null) {
			for (TabItemHolder tabHolder : mTabs) {
				if (tabHolder != null) {
					tabHolder.onTabBarHeightMeasured(mTabBarH);
				}
			}
		}
	}

	/**
	 * Returns the first holder in slot order whose URL matches on path and query, or null if none
	 * does.
	 */
	private TabItemHolder getTabHolderByUrl(String url) {
		if (mTabs != null) {
			for (TabItemHolder tabHolder : mTabs) {
				if (tabHolder != null && UUrl.urlsMatchOnPathAndQuery(tabHolder.getTabInfo().url, url)) {
					return tabHolder;
				}
			}
		}
		return null;
	}

	/**
	 * values() lists the generic constants before ALERTS, so positions 0 to 4 always map to a
	 * generic constant; defaultOne is returned only for any other position.
	 */
	private TTabItems getTabItemFromPosition(int position, TTabItems defaultOne) {
		for (TTabItems type : TTabItems.values()) {
			if (type.position == position) {
				return type;
			}
		}
		return defaultOne;
	}

}
