/*
 * Hosts an alerts tab that shows three child pages (pushes, interests, settings) in a swipeable
 * pager, with a tab strip above it. onCreateView inflates the layout, and init wires the views,
 * takes the page labels from the config, builds the pages through setupPages and styles the tabs
 * from the app config. The list mPages is shared by the adapter, the page-change listener and the
 * login, back and tab-switch handlers, which find children by type or by label. Child pages call
 * back through the communicator methods to show or hide a clear-all overlay, and paging is frozen
 * while that overlay is visible.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commonsware.cwac.pager.ArrayPagerAdapter;
import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.customviews.FreezableViewPager;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UString;

import java.util.ArrayList;
import java.util.List;

public class FTabAlerts extends FTabBase implements IAlertsTabChildrenCommunicator
{
	public FTabAlerts()
	{

	}

	/**
	 * Stores the tab-bar anchor; the framework recreates fragments through the no-argument
	 * constructor, so an instance recreated that way has no anchor set here.
	 */
	@SuppressLint("ValidFragment")
	public FTabAlerts(final TTabItems a_tti)
	{
		tabItemAnchor = a_tti;
	}

	private AlertsViewPagerAdapter mAdapter;
	/**
	 * Pairs of child fragment and tab title, where list order is pager position (0 alerts, 1
	 * interests, 2 settings), as built in setupPages.
	 */
	private List<Pair<Fragment, String>> mPages;

	private final static String TAG = UString.makeTag(FTabAlerts.class);

	private TabLayout tabs;
	private FreezableViewPager pager;
	private int TAB_POS_INTERESTS = 1;

	private TextView clear_all_items_text;
	private TextView clear_all_items_icon;
	private View clear_all_items_border;

	private ViewPager.OnPageChangeListener mPagerPageChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageSelected(int position)
		{
			try {
				// The label is compared to the current static value; init may replace that value
				// from config, but setupPages reads it afterwards, so the stored titles match it.
				if( mPages.get(position).second.equals(TAB_ALERTS_INTERESTS_LABEL) &&
				mPages.get(position).first instanceof FAlertsInterests && isSwitchMove)
					((FAlertsInterests) mPages.get(position).first).onFragCameInView();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	private View clear_all_items_container;

	public static String TAB_ALERTS_ALERTS_LABEL = "Alerts";
	public static String TAB_ALERTS_INTERESTS_LABEL = "Interests";
	public static String TAB_ALERTS_SETTINGS_LABEL = "Settings";
	public static String TAB_ALERTS_GENERAL_SWITCH_LABEL = "Receive alerts";

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.frag_alerts, container, false);

		init(view);

		return view;
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
	}

	/**
	 * Static, so one value is shared by every instance; the page listener notifies the interests
	 * page only while it is true.
	 */
	public static boolean isSwitchMove = false;

	@Override
	public void onLoginStateChanged(boolean a_isLoggedIn)
	{
		super.onLoginStateChanged(a_isLoggedIn);

		for (Pair<Fragment, String> page : mPages)
		{
			if (page == null)
				continue;
			if (page.first instanceof FAlertsPushes)
				((FAlertsPushes) page.first).updateListOnLoginStatechanged(a_isLoggedIn);
			else if (page.first instanceof FAlertsInterests)
				((FAlertsInterests) page.first).updateSwitchListOnLoginStateChanged(a_isLoggedIn);
		}
	}

	@Override
	public void onNewTabContentSelected(Fragment aFragment)
	{
		super.onNewTabContentSelected(aFragment);

		// Selecting this tab itself changes nothing; when another tab's content is selected while
		// the overlay shows, only the first pushes page found has its clear-all cancelled.
		if (aFragment == null || aFragment.equals(this))
			return;
		if (clear_all_items_container != null && clear_all_items_container.getVisibility() == View.VISIBLE)
		{
			for (Pair<Fragment, String> page : mPages)
			{
				if (page == null)
					continue;
				if (page.first instanceof FAlertsPushes)
				{
					((FAlertsPushes) page.first).cancelClearAll();
					break;
				}
			}
		}
	}

	@Override
	public boolean onBackPress()
	{
		// The page under the selected tab gets the back press first; the base class handles it
		// only if that page returns false.
		FAlertsBase page = (FAlertsBase) mPages.get(tabs.getSelectedTabPosition()).first;
		if (page.onBackPress())
			return true;
		return super.onBackPress();
	}

	@Override
	public void showClearAllOverlay(final View.OnClickListener a_listener)
	{
		// The overlay's clicks go to the child's listener, and swiping is disabled until
		// hideClearAllOverlay turns paging back on.
		clear_all_items_container.setVisibility(View.VISIBLE);
		clear_all_items_container.setOnClickListener(a_listener);
		pager.setPagingEnabled(false);
	}

	@Override
	public void hideClearAllOverlay()
	{
		if (clear_all_items_container != null)
			clear_all_items_container.setVisibility(View.GONE);
		pager.setPagingEnabled(true);
	}

	@Override
	public void openUrlFromPush(final String a_url)
	{
		activityListener.openUrlFromPush(a_url);
	}

	public void setContentBottomMargin(final int bottomMargin)
	{
		// Only the bottom margin changes; the other margins in the pager's existing layout params
		// are kept.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
		lp.bottomMargin = bottomMargin;
		pager.setLayoutParams(lp);
	}

	public ViewPager getViewPager() {
		return pager;
	}

	private void init(final View a_view)
	{
		a_view.setBackgroundColor(Color.parseColor(AppConfig.instance().styling.viewBackgroundColor));

		pager = (FreezableViewPager) a_view.findViewById(R.id.alerts_viewpager);
		clear_all_items_container = a_view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_container);
		clear_all_items_text = (TextView) a_view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_text);
		clear_all_items_icon = (TextView) a_view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_icon);
		clear_all_items_border = a_view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_border);
		tabs = (TabLayout) a_view.findViewById(R.id.alerts_top_tabs);

		pager.addOnPageChangeListener(mPagerPageChangeListener);

		// Only the last configured tab item is checked: with 4 items, index 3 is read, and if it
		// is of alerts type its four labels overwrite the static defaults for all instances.
		int i = AppConfig.instance().tab.items.size();
		if (i > 0)
		{
			ConfTabItem item = AppConfig.instance().tab.items.get(i - 1);
			if (item.tabType.equals(ConfTabItem.JsonTabItemType.ALERTS.type))
			{
				TAB_ALERTS_ALERTS_LABEL = item.tabAlertsAlertsLabel;
				TAB_ALERTS_INTERESTS_LABEL = item.tabAlertsInterestsLabel;
				TAB_ALERTS_SETTINGS_LABEL = item.tabAlertsSettingsLabel;
				TAB_ALERTS_GENERAL_SWITCH_LABEL = item.tabAlertsGeneralSwitchLabel;
			}
		}

		// Must run after the label override so that each page's title is the configured label.
		setupPages();

		// Each descriptor's tag is the page class's simple name, such as "FAlertsPushes";
		// createFragment maps the tag back to the matching fragment, so the three classes must
		// stay distinct. The empty title is not used, because getPageTitle supplies the titles.
		List<PageDescriptor> pages = new ArrayList<>();
		for (Pair<Fragment, String> pair : mPages)
			pages.add(new SimplePageDescriptor(pair.first.getClass().getSimpleName(), ""));
		mAdapter = new AlertsViewPagerAdapter(getFragmentManager(), (ArrayList<PageDescriptor>) pages);
		pager.setAdapter(mAdapter);
		// The limit of 5 is more than the 3 pages, so every page stays alive once created.
		pager.setOffscreenPageLimit(5);

		// Builds one tab per adapter page, using the titles from getPageTitle.
		tabs.setupWithViewPager(pager);

		/* Tab bar bckgnd/tab text/selected tab text/tab underline selected color. */
		ConfStyling s = AppConfig.instance().styling;
		if (UString.stringExists(s.uiTabBckgndColor))
		{
			// Each colour is parsed in its own try, so a malformed value only skips that one
			// setting and is logged.
			try
			{
				int i_bckgnd_color = Color.parseColor(s.uiTabBckgndColor);
				tabs.setBackgroundColor(i_bckgnd_color);
				clear_all_items_container.setBackgroundColor(i_bckgnd_color);
			}
			catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
		if (UString.stringsExist(s.uiTabDefaultColor, s.uiTabSelectedColor))
		{
			// Falls back to black when the selected colour fails to parse; the same value then
			// colours the overlay text, icon and border.
			int i_tab_sel_col = Color.BLACK;
			try
			{
				i_tab_sel_col = Color.parseColor(s.uiTabSelectedColor);
			}
			catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
			{
				Log.e(TAG, e.getMessage());
			}
			try
			{
				tabs.setTabTextColors(Color.parseColor(s.uiTabDefaultColor), i_tab_sel_col);
			}
			catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
			{
				Log.e(TAG, e.getMessage());
			}
			try
			{
				// The indicator colour comes from a separate key and is applied only when both tab
				// text colours are configured.
				tabs.setSelectedTabIndicatorColor(Color.parseColor(s.alertsTabBarBottomLineSelector));
			}
			catch (IllegalArgumentException | StringIndexOutOfBoundsException e)
			{
				Log.e(TAG, e.getMessage());
			}
			clear_all_items_text.setTextColor(i_tab_sel_col);
			clear_all_items_icon.setTextColor(i_tab_sel_col);
			clear_all_items_border.setBackgroundColor(i_tab_sel_col);
		}
	}

	private void setupPages()
	{
		mPages = new ArrayList<>();
		mPages.add(new Pair<Fragment, String>(new FAlertsPushes(this), TAB_ALERTS_ALERTS_LABEL));
		mPages.add(new Pair<Fragment, String>(new FAlertsInterests(), TAB_ALERTS_INTERESTS_LABEL));
		mPages.add(new Pair<Fragment, String>(new FAlertsSettings(this), TAB_ALERTS_SETTINGS_LABEL));
	}

	public class AlertsViewPagerAdapter extends ArrayPagerAdapter<Fragment>
	{

		public AlertsViewPagerAdapter(final FragmentManager fm, final ArrayList<PageDescriptor> pages)
		{
			super(fm, pages);
		}

		@Override
		protected Fragment createFragment(PageDescriptor page)
		{
			// Returns the fragment already built in mPages rather than a new one, or null when no
			// class name matches the tag.
			for (Pair<Fragment, String> pair : mPages)
				if (pair.first.getClass().getSimpleName().equals(page.getFragmentTag()))
					return pair.first;
			return null;
		}

		@Override
		public int getCount()
		{
			return super.getCount();
		}

		@Override
		public String getPageTitle(final int position)
		{
			// The title is looked up by position, so the adapter's page order must match mPages.
			return mPages.get(position).second;
		}
	}

}
