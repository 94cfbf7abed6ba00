/*
 * Abstract base for tab fragments. It requires the host to implement IMainCommunicator and, when
 * connect login is enabled, follows the user's login state. onCreate builds an HLoginState from
 * the current login status, and the fragment observes MLogin only between onStart and onStop. Each
 * resume and each observed Boolean change goes to that handler, which receives this fragment as
 * the ILoginStateChanged target. The remaining hooks are empty defaults for subclasses to
 * override, alongside a stored reload flag.
 */
package com.landaria.ui.fragments.bases;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaria.interfaces.IOnBackPressed;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.tabbar.TTabItems;

import java.util.Observable;
import java.util.Observer;

/******************************************************************************
 * 
 * Base fragment for tab fragments.
 * 
 ******************************************************************************/
public abstract class FTabBase extends Fragment implements IOnBackPressed, ILoginStateChanged, Observer
{
	/*******************************************************************************
	 * Listeners & handlers
	 ******************************************************************************/
	protected IMainCommunicator activityListener;
	/**
	 * Null when connect was disabled at onCreate; each use checks for that first.
	 */
	protected HLoginState loginStateHandler;

	/*******************************************************************************
	 * Tab specific logic
	 ******************************************************************************/
	protected TTabItems tabItemAnchor;

	/*******************************************************************************
	 * State
	 ******************************************************************************/
	private Boolean reloadStatus = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (MLogin.instance().isConnectEnabled())
		{
			// Seeds the handler with the login state at creation, so later checks compare against
			// it.
			loginStateHandler = new HLoginState(HUser.instance().isLoggedIn());
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (MLogin.instance().isConnectEnabled())
		{
			// Paired with the removal in onStop, so MLogin updates reach this fragment only while
			// it is started.
			MLogin.instance().addObserver(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (loginStateHandler != null)
		{
			// The observer is removed in onStop, so a login change made while the fragment was
			// stopped is caught only here, by checking against HUser.
			loginStateHandler.handleStateChangeWithHUserIfNecessary(getActivity(), this);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (MLogin.instance().isConnectEnabled())
		{
			MLogin.instance().deleteObserver(this);
		}
	}

	public void markAsFirst()
	{
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (!(context instanceof IMainCommunicator))
		{
			// Fails at attach time when the host lacks the interface; both overloads check so that
			// either platform entry point sets the listener.
			throw new ClassCastException(context.toString() + " must implement IMainCommunicator");
		}
		activityListener = (IMainCommunicator) context;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof IMainCommunicator))
		{
			throw new ClassCastException(activity.toString() + " must implement IMainCommunicator");
		}
		activityListener = (IMainCommunicator) activity;
	}

	/*******************************************************************************
	 * Support on user logging events
	 ******************************************************************************/
	@Override
	public void update(Observable observable, Object userIsLoggedin)
	{
		// Ignores notifications from other observables and any non-Boolean argument.
		if (observable instanceof MLogin && userIsLoggedin instanceof Boolean)
		{
			if (loginStateHandler != null)
			{
				loginStateHandler.handleStateChangeIfNecessary(getActivity(), (Boolean) userIsLoggedin, this);
			}
		}
	}

	@Override
	public void onLoginStateChanged(boolean isLoggedIn)
	{

	}

	@Override
	public boolean onBackPress()
	{
		// Default leaves the back press unhandled.
		return false;
	}

	public void onTabBarStateChanged(int yState, int posY, int tabsH, int tabBarShadowH, boolean animated)
	{

	}

	/**
	 * Url to load in the fragment's webview, if any.
	 * @return the url, or null by default
     */
	@Nullable
	public String getUrlForWebView()
	{
		// Null means the fragment has no web view URL.
		return null;
	}

	/**
	 * Allows fragments to start loading their url. Does nothing by default.
	 */
	public void startUrlLoading() { }

	/**
	 * Called when url loading may start on init. Does nothing by default.
	 */
	public void shouldStartUrlLoadingOnInit()
	{
	}

	/**
	 * Allows fragment to perform additional logic on new tab content. Does nothing by default.
	 * @param fragment the selected content fragment
     */
	public void onNewTabContentSelected(Fragment fragment) { }

	/*******************************************************************************
	 * Setter/getters
	 ******************************************************************************/
	public boolean isTabReloadedStatus()
	{
		// Auto-unboxing cannot hit null, because the field starts false and the setter takes a
		// primitive.
		return reloadStatus;
	}

	public void setTabReloadedStatus(boolean status)
	{
		reloadStatus = status;
	}
}
