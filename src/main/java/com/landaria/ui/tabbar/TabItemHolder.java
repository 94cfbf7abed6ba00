/*
 * Binds one configured tab to its two view stubs. The constructor stores its inputs; when tab info
 * is present, it inflates the tab button and content stubs, asks the callback to fill the content
 * for this tab type, then sets the icon, label and click listener. Selection lives in the button
 * view's activated state, and setSelection also raises and shows, or hides, the content view. The
 * tab bar reports its measured height so the content gets bottom padding that clears the bar.
 * Clicks go to the callback with this holder as argument.
 */
package com.landaria.ui.tabbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.customviews.TintableImageView;
import com.landaria.ui.fonts.HFonts;
import com.landaria.ui.fonts.TFont;
import com.landaria.utils.Dimensions;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TabItemHolder implements View.OnClickListener {

	private final String TAG = UString.makeTag(TabItemHolder.class);

	private Context mCtx;
	private ITabItemsClickListener mCallback;
	private ConfTabItem mTabInfo;
	private ColorStateList mColorStateList;
	/**
	 * Passed to the callback to choose the content, and its tabContentFrameLayoutId is applied
	 * after inflation.
	 */
	private TTabItems mCurTabItemType;

	/**
	 * This and tab_item stay null when mTabInfo is null, because setup then inflates nothing;
	 * setSelection, getIsSelected and setClickListener check for that.
	 */
	private View tab_content;
	private View tab_item;

	private ViewStub tabItemViewStub;
	private ViewStub tabContentViewStub;

	private TextView tab_item_icon_tv;
	private TintableImageView tab_item_icon_iv;
	private TextView tab_item_label;

	// ************************************************************************
	// ************************* LIFECYCLE ************************************
	// ************************************************************************

	private TabItemHolder() {
	}

	public TabItemHolder(Context ctx, ITabItemsClickListener callback, ViewStub tabItemViewStub,
			ViewStub tabContentViewStub, ConfTabItem tabInfo, ColorStateList colorStateList, TTabItems curTabItemType) {
		super();
		this.mCtx = ctx;
		this.mCallback = callback;
		this.tabItemViewStub = tabItemViewStub;
		this.tabContentViewStub = tabContentViewStub;
		this.mTabInfo = tabInfo;
		this.mColorStateList = colorStateList;
		this.mCurTabItemType = curTabItemType;

		// Must run last, since setup reads every field assigned above.
		setup();
	}

	// ************************************************************************
	// ***************************** EVENTS ***********************************
	// ************************************************************************

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			mCallback.onTabItemClicked(this);
		}
	}

	// ************************************************************************
	// ***************************** PUBLISH **********************************
	// ************************************************************************

	public ConfTabItem getTabInfo() {
		return mTabInfo;
	}

	public TTabItems getTabType() {
		return mCurTabItemType;
	}

	// ************************************************************************
	// ****************************** STATE ***********************************
	// ************************************************************************

	public void setSelection(boolean selected) {
		// Activation is the single source of selection state that getIsSelected reads back.
		if (tab_item != null) {
			tab_item.setActivated(selected);
		}
		if (selected) {
			if (tab_content != null) {
				// bringToFront reorders this view within its parent so it draws above the other
				// children sharing that parent.
				tab_content.bringToFront();
				tab_content.setVisibility(View.VISIBLE);
			}
		} else if (tab_content != null) {
			// INVISIBLE rather than GONE, so the deselected content keeps its layout size.
			tab_content.setVisibility(View.INVISIBLE);
		}
	}

	public boolean getIsSelected() {
		return tab_item != null && tab_item.isActivated();
	}
	
	// ************************************************************************
	// ***************************** HEIGHT ***********************************
	// ************************************************************************
	
	public void onTabBarHeightMeasured(int tabBarHeight) {
		// When the tab menu auto-hides, this does nothing and the padding is left unchanged.
		if (!AppConfig.instance().tab.autoHideTabMenu) {
			setContentHeight(tabBarHeight, true);
		} 
	}
	
	public void selectTab(boolean isUserClick) {
		if (isUserClick) {
			System.out.println("TAB ITEM CLICKED :: selectTab()" + getTabType());
			UViews.simulateClick(tab_item);
		}
		tab_item.setActivated(true);
	}

	public void deselectTab() {
		tab_item.setActivated(false);
	}

	public void setContentHeight(int tabBarHeight, boolean showingTabItems) {
		View contentView = tab_content;
		if (showingTabItems) {
			// The shadow height is subtracted from the bar height, so the content ends under the
			// shadow strip. For example, a 150 px bar with an 8 px shadow dimension gives 142 px
			// of bottom padding.
			int barHeight = tabBarHeight - mCtx.getResources().getDimensionPixelSize(R.dimen.tab_bar_shadow_height);
			UViews.setDimensions(contentView, new Dimensions().bottomPadding(barHeight));
		} else {
			// A hidden bar needs no clearance, so the content reaches the bottom edge.
			UViews.setDimensions(contentView, new Dimensions().bottomPadding(0));
		}
	}

	// ************************************************************************
	// **************************** UI SETUP **********************************
	// ************************************************************************

	private void setup() {
		// With no tab info, no stub is inflated, so no listener is set and the tab stays inert.
		if (mTabInfo != null) {
			inflateViewStubs();

			setTabContent();
			setIcon();
			setLabel();
			setClickListener();
		}
	}

	private void inflateViewStubs() {
		tab_item = tabItemViewStub.inflate();
		tab_item_icon_tv = (TextView) tab_item.findViewById(R.id.tab_bar_item_icon_tv);
		tab_item_icon_iv = (TintableImageView) tab_item.findViewById(R.id.tab_bar_item_icon_iv);
		tab_item_label = (TextView) tab_item.findViewById(R.id.tab_bar_item_label);

		tab_content = tabContentViewStub.inflate();
		tabContentViewStub.setId(mCurTabItemType.tabContentFrameLayoutId);
	}

	private void setTabContent() {
		if (mCallback != null) {
			mCallback.setTabContentForTabType(mCurTabItemType, mTabInfo);
		}
	}

	private void setIcon() {
		// Icon sources are tried in this order: a named string resource, then literal icon-font
		// text, then a remote image URL.
		if (UString.stringExists(mTabInfo.iconFontName)) {// ICON FONT
															// NAME
			mTabInfo.iconFontName = mTabInfo.iconFontName.trim().toLowerCase();
			HFonts.setFont(tab_item_icon_tv, mTabInfo.iconFontName);
			// The text view is only made visible when a string resource with that name exists.
			if (setIconFontToTV(tab_item_icon_tv, mTabInfo.iconFontName)) {
				tab_item_icon_tv.setVisibility(View.VISIBLE);
				tab_item_icon_tv.setTextColor(mColorStateList);
			}
		} else if (UString.stringExists(mTabInfo.iconFont)) {
			HFonts.setFont(tab_item_icon_tv, TFont.ICON_FONT_AWESOME);

			tab_item_icon_tv.setText(mTabInfo.iconFont);
			tab_item_icon_tv.setVisibility(View.VISIBLE);
			tab_item_icon_tv.setTextColor(mColorStateList);
		} else if (UString.stringExists(mTabInfo.iconURL)) { // remote PNG
			HFonts.setFont(tab_item_icon_tv, TFont.ICON_FONT_AWESOME);
			// Gives the text view content whose width and height onPreDraw later reads as the
			// resize target for the image.
			setIconFontToTV(tab_item_icon_tv, "fahome");
			tab_item_icon_iv.setVisibility(View.VISIBLE);

			tab_item_icon_iv.setColorFilter(mColorStateList);

			UViews.waitForOnPreDraw(tab_item_icon_tv, new UViews.IOnPreDrawListener() {

				@Override
				public void onPreDraw(View v) {
					// Cached icons are keyed by the MD5 of the URL, and a cached file is
					// preferred. The network is only used when showTabMenu is set.
					String iconHash = UMisc.md5(mTabInfo.iconURL);
					File iconFile = HRemoteImageCache.getIconFilePath(mCtx, iconHash);
					if (iconFile != null && iconFile.exists()) {
						Log.d(TAG, "Loaded icon from CACHE :: " + iconFile.getAbsolutePath());
						Picasso.with(mCtx).load(iconFile).resize(tab_item_icon_tv.getWidth(), tab_item_icon_tv.getHeight()).centerInside().noFade().into(tab_item_icon_iv);
					} else {
						if (AppConfig.instance().tab.showTabMenu) {
							Picasso.with(mCtx).load(mTabInfo.iconURL).resize(tab_item_icon_tv.getWidth(), tab_item_icon_tv.getHeight()).centerInside().noFade()
									.into(tab_item_icon_iv);
						}
					}
				}
			});
		}
	}

	private void setLabel() {
		tab_item_label.setText(mTabInfo.label.getLocalizedLabel());
		tab_item_label.setTextColor(mColorStateList);
	}

	private void setClickListener() {
		if (tab_item != null) {
			tab_item.setOnClickListener(this);
		}
	}

	private boolean setIconFontToTV(TextView tv, String iconFontString) {
		// getIdentifier returns 0 when no string resource has that name, which becomes the false
		// result.
		int id = mCtx.getResources().getIdentifier(iconFontString, "string", mCtx.getPackageName());
		if (id != 0) {
			tv.setText(id);
			return true;
		} else {
			return false;
		}
	}
}
