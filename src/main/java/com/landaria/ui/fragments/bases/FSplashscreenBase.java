/*
 * Splash-screen fragment that inflates its layout, styles a progress bar from the app config and
 * starts loading the configuration through an MConfigSingleton, reporting each outcome to the host
 * activity through ISplashscreenCommunicator. onAttach requires the host to implement that
 * interface. init runs from onCreateView and ends by calling loadConfig. loadConfig first requests
 * the assets file, and each of its callbacks hops to the UI thread; on success it calls
 * setupConfigSingleton on the singleton, which has this fragment registered as its listener. On
 * failure the unavailable overlay appears, pulling it to refresh schedules a delayed retry of
 * loadConfig, and onDestroy releases the singleton and cancels any pending retry.
 */
package com.landaria.ui.fragments.bases;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.global.App;
import com.landaria.helpers.HActivityAction;
import com.landaria.helpers.HAnalytics;
import com.landaria.loginregister.HUser;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.ui.customviews.PageUnavailableOverlayView;
import com.landaria.ui.customviews.SlideProgressBar;
import com.landaria.ui.customviews.interfaces.SendEmailButtonListener;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.utils.UString;

public abstract class FSplashscreenBase extends Fragment implements MConfigSingletonBase.IConfigSingletonSetupListener, SlideProgressBar.ISlideProgressBar, SendEmailButtonListener
{
	private static final String TAG = UString.makeTag(FSplashscreenBase.class);
	
	/*******************************************************************************
	 * view references
	 ******************************************************************************/
	protected View frag_content_view;
	protected SlideProgressBar progress_bar;
	/**
	 * Shown when config setup fails; its refresh gesture runs mRetryConfigLoading and its email
	 * button calls back onSendEmailButtonClicked on this fragment.
	 */
	protected PageUnavailableOverlayView config_unavailable_overlay;
	protected TextView splash_text_view;

	/*******************************************************************************
	 * Singletons and listeners
	 ******************************************************************************/
	private MConfigSingleton mConfigSingleton;
	/**
	 * Set in onAttach. init, the setup callbacks and onProgressBarFinished dereference it
	 * directly, so they rely on the fragment being attached.
	 */
	protected ISplashscreenCommunicator activityListener;

	/*******************************************************************************
	 * Handlers
	 ******************************************************************************/
	private final int RETRY_CONFIG_DELAY = 1000;

	/*******************************************************************************
	 * Retrying Config Download Handler
	 ******************************************************************************/
	private SwipeRefreshLayout.OnRefreshListener mRetryConfigLoading = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			if (config_unavailable_overlay != null)
			{
				// The overlay is hidden at once so the retry is not covered by the failure
				// message.
				config_unavailable_overlay.hideImmediately();
			}

			if(mRetryConfigHandler != null)
			{
				// The retry waits RETRY_CONFIG_DELAY (1000 ms). The posted runnable is removed
				// again on success, on failure and in onDestroy, so a pending retry cannot outlive
				// the fragment or fire twice.
				mRetryConfigHandler.postDelayed(mRetryConfigRunnable, RETRY_CONFIG_DELAY);
			}
		}
	};
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so the
	 * retry runnable runs on that thread.
	 */
	private Handler mRetryConfigHandler = new Handler();
	private Runnable mRetryConfigRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Skips the retry if onAttach has not set the host, because loadConfig calls methods
			// on it.
			if (activityListener != null)
			{
				loadConfig();
			}
		}
	};

	/*******************************************************************************
	 * Fragment lifecycle
	 ******************************************************************************/
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		frag_content_view= inflater.inflate(R.layout.f_splashscreen, container, false);
		// Must run after inflation because init looks up child views and then starts config
		// loading.
		init(frag_content_view);

		// Only main and links hosts are told that view creation finished, and the cast assumes
		// those activities implement ICreateViewFragmentListener.
		if(getActivity() instanceof AMainBase || getActivity() instanceof ALinksBase)
		{
			((ICreateViewFragmentListener)getActivity()).onCreateViewFragmentComplete();
		}
		return frag_content_view;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Both onAttach overloads make the same check, so the listener is set whichever one the
		// platform calls. A host that lacks the interface fails at attach time rather than on
		// first use.
		if (!(context instanceof ISplashscreenCommunicator))
		{
			throw new ClassCastException(context.toString() + " must implement ISplashscreenCommunicator");
		}

		activityListener = (ISplashscreenCommunicator) context;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof ISplashscreenCommunicator))
		{
			throw new ClassCastException(activity.toString() + " must implement ISplashscreenCommunicator");
		}

		activityListener = (ISplashscreenCommunicator) activity;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mConfigSingleton != null)
		{
			// Nulling the field lets loadConfig build a fresh singleton, and lets a late UI-thread
			// callback see that the singleton is gone.
			mConfigSingleton.release();
			mConfigSingleton = null;
		}

		if(mRetryConfigHandler != null)
		{
			// Drops any retry still queued so loadConfig cannot run after destruction.
			mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);
		}
	}

	/*******************************************************************************
	 * Handle Config Events
	 ******************************************************************************/
	@Override
	public void onMultiConfiguration(String configURL)
	{

	}

	@Override
	public void onConfigSingletonSetupSuccess()
	{
		// Cancels a queued retry so a success does not trigger another load.
		mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);

		// The host gets the result before the flow-finished signal, both on success and on
		// failure.
		activityListener.onConfigSingletonSetupFinished(true);
		activityListener.onSplashscreenFlowFinished();

		App.timings.addSplit("splash screen is closed ");
	}

	@Override
	public void onConfigSingletonSetupFailed(MConfigSingletonBase.ConfigErrorType error)
	{
		// Even on failure the host is told the splash flow finished; the overlay then offers the
		// retry.
		activityListener.onConfigSingletonSetupFinished(false);
		activityListener.onSplashscreenFlowFinished();

		//Reset Handler Callbacks
		mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);

		//Show Unavailable Config
		if (config_unavailable_overlay != null)
		{
			// Show only outside of Appetize, which launches with a remote URL override
			if (!UString.stringExists(ALauncher.APPETIZE_REMOTE_URL_OVERRIDE))
			{
				// The overlay is shown only when no remote URL override is set and the overlay
				// view exists.
				config_unavailable_overlay.showConfigUnavailable(getActivity(), error);
			}
		}
	}

	/*******************************************************************************
	 * Progress bar listeners
	 ******************************************************************************/
	@Override
	public void onProgressBarFinished()
	{
		// Forwards the bar's completion to the host.
		activityListener.onProgressBarFinished();
	}

	/*******************************************************************************
	 * Config unavailable listeners
	 ******************************************************************************/
	@Override
	public void onSendEmailButtonClicked()
	{
		// Opens the email action from the current host activity.
		HActivityAction.startSendEmail(getActivity());
	}

	/*******************************************************************************
	 * progress bar
	 ******************************************************************************/
	public void setProgress(int progress)
	{
		try
		{
			// Before onCreateView progress_bar is null; the resulting exception is caught and
			// printed, so the call then does nothing.
			progress_bar.setProgress(progress);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	public int getProgress()
	{
		// Reports 0 while the view does not exist yet.
		return (progress_bar != null) ? progress_bar.getProgress() : 0;
	}

	public void finishLoadingImmediately()
	{
		if (progress_bar != null)
		{
			progress_bar.finishLoadingImmediately();
		}
	}

	/*******************************************************************************
	 * Conditional logic
	 ******************************************************************************/
	public boolean isConfigUnavailableVisible()
	{
		// False before onCreateView, when the overlay has not been looked up.
		return config_unavailable_overlay != null && config_unavailable_overlay.isVisible();

	}

	/*******************************************************************************
	 * Setup
	 ******************************************************************************/
	private void init(View inflatedView)
	{
		// The casts assume the f_splashscreen layout holds these ids with these view types.
		progress_bar = (SlideProgressBar) inflatedView.findViewById(R.id.splashscreen_progress_bar);
		config_unavailable_overlay = (PageUnavailableOverlayView) inflatedView.findViewById(R.id.page_unavailable_overlay_content_view);
		splash_text_view = (TextView) inflatedView.findViewById(R.id.splashscreen_text);

		//Set Refresh Listener
		config_unavailable_overlay.setRefreshListener(mRetryConfigLoading);
		config_unavailable_overlay.setSendEmailButtonListener(this);

		// When the activity need not wait for content, the bar is removed from layout entirely.
		if (!MConfigSingletonBase.shouldWaitForContent(getActivity()))
		{
			//Hide the loading progress
			progress_bar.setVisibility(View.GONE);
		}

		// Style the progress bar
		if(activityListener.canDisplayProgressBar())
		{
			ConfStyling confStyling = AppConfig.instance().styling;

			int progressColor;

			if(UString.stringExists(confStyling.splashScreenLoadingProgressColor))
			{
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so a malformed configured colour fails here.
				progressColor = Color.parseColor(confStyling.splashScreenLoadingProgressColor);
			}
			else if(ConfStyling.TAndroidTheme.LIGHT.isOfType(AppConfig.instance().styling.androidTheme))
			{
				// With no configured colours, a LIGHT theme gets a white bar on a black track, and
				// any other theme gets black on white; the background branch below mirrors this.
				progressColor = Color.WHITE;
			}
			else
			{
				progressColor = Color.BLACK;
			}

			progress_bar.setProgressColor(progressColor);

			int backgroundColor;

			if(UString.stringExists(confStyling.splashScreenLoadingBackgroundColor))
			{
				backgroundColor = Color.parseColor(confStyling.splashScreenLoadingBackgroundColor);
			}
			else if(ConfStyling.TAndroidTheme.LIGHT.isOfType(AppConfig.instance().styling.androidTheme))
			{
				backgroundColor = Color.BLACK;
			}
			else
			{
				backgroundColor = Color.WHITE;
			}

			progress_bar.setBackgroundColor(backgroundColor);
			// Registers this fragment so the bar's completion reaches onProgressBarFinished.
			progress_bar.setProgressListener(this);

			/*****************************************************************
			 * Login/Signup progress bar splash screen, will display a generic
			 * text message during the login or signup flows
			 *****************************************************************/
			if (UString.stringExists(AppConfig.instance().login.loginSuccessMessage))
			{
                // The login success message replaces the splash text only when the bar may be
                // displayed; whether the text shows is decided below by login state.
                splash_text_view.setText(AppConfig.instance().login.loginSuccessMessage);
            }
        }

		// The text is visible only for a logged-in user. INVISIBLE keeps its layout space, so the
		// screen does not shift.
		if (HUser.instance().isLoggedIn())
		{ splash_text_view.setVisibility(View.VISIBLE); }

        else
        { splash_text_view.setVisibility(View.INVISIBLE); }
		// Loading starts at the end of init, so every onCreateView begins a config load.
		loadConfig();
	}
	
	public void loadConfig()
	{
		// The host decides whether loading may start; if it refuses, nothing is requested and no
		// callback follows.
		if(activityListener.canLoadSingleton())
		{
			if (mConfigSingleton == null)
			{
				// Created once per fragment and reused on retries until onDestroy releases it. The
				// fragment is the singleton's own listener, while getAssetsFile gets the separate
				// anonymous listener below.
				mConfigSingleton = new MConfigSingleton(getActivity());
				mConfigSingleton.setListener(this);
			}
	
			/*******************************************************************************
			 * load config asynchronously
			 ******************************************************************************/
			try
			{
				// Logs only when Fabric is initialized, and any exception from logging is printed
				// and swallowed so it cannot stop the load.
				if(io.fabric.sdk.android.Fabric.isInitialized())
					HAnalytics.instance().safeLog("loadConfig :: mConfigSingleton = ["+mConfigSingleton+"]");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			// Each callback posts its work to the UI thread with runOnUiThread, and drops it when
			// getActivity() is null.
			mConfigSingleton.getAssetsFile(new MConfigSingletonBase.IConfigSingletonSetupListener()
			{
				@Override
				public void onMultiConfiguration(final String configURL)
				{
					// A detached fragment drops the result, as in the other callbacks.
					if (getActivity() != null)
					{
						getActivity().runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								// Goes straight to the host; this fragment's own
								// onMultiConfiguration does nothing.
								activityListener.onMultiConfiguration(configURL);
							}
						});
					}
				}

				@Override
				public void onConfigSingletonSetupSuccess()
				{
					App.timings.addSplit("get local config (not blocking) ");
					try
					{
						if(io.fabric.sdk.android.Fabric.isInitialized())
							HAnalytics.instance().safeLog("onConfigSingletonSetupSuccess :: mConfigSingleton = ["+mConfigSingleton+"]");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					if (getActivity() != null)
					{
						getActivity().runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									if(io.fabric.sdk.android.Fabric.isInitialized())
										HAnalytics.instance().safeLog("onConfigSingletonSetupSuccess.runOnUiThread :: mConfigSingleton = ["+mConfigSingleton+"]");
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
								// onDestroy may have released the singleton before this runnable
								// runs.
								if (mConfigSingleton != null)
								{
									// The argument depends on two checks. If the bypass flag is
									// off and a remote config has loaded before, the call passes
									// whether the remote URL override is set. Otherwise, for
									// example on a first launch with no remote load yet, it passes
									// true.
									if (!mConfigSingleton.getBypassLocalConfigValueFromPersist(getActivity(), false) &&
											mConfigSingleton.haveLoadedRemoteAtLeastOnce(getActivity()))
									{
										mConfigSingleton.setupConfigSingleton(UString.stringExists(ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE));
									}

									else
									{
										mConfigSingleton.setupConfigSingleton(true);
									}
								}
							}
						});
					}
				}

				@Override
				public void onConfigSingletonSetupFailed(final MConfigSingletonBase.ConfigErrorType error)
				{
					if (getActivity() != null)
					{
						getActivity().runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								// The qualified call reaches the outer fragment's handler, since
								// this anonymous class has its own method of the same name.
								FSplashscreenBase.this.onConfigSingletonSetupFailed(error);
							}
						});
					}
				}
			});
		}
	}
}
