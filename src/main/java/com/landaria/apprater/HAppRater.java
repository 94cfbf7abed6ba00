/*
 * Decides when to ask the user to rate the app and shows a four-choice list dialog. onFreshLaunch
 * increments persisted launch counters. showDialogIfPossible checks the persisted opt-out flag,
 * the app-rater config, and the launches and days since the last prompt, then either shows the
 * dialog at once or posts it on a Handler after the configured delay. onResume, onPause and
 * onDestroy keep that pending delayed display in step with the host screen, re-posting the
 * remaining wait or showing it once the wait has passed. The chosen option sets the persisted or
 * in-memory flags that block later prompts.
 */
package com.landaria.apprater;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfAppRater;
import com.landaria.utils.UIntents;
import com.landaria.ws.utils.UPersistent;

public class HAppRater {

    // Members
    private Context mCtx;

    // Constants
    private final String SHARED_PREF_DONT_SHOW_AGAIN = "dont_show_again";
    /**
     * Keys into the persistent store shared by onFreshLaunch, showDialogIfPossible and the click
     * handlers; renaming one makes earlier stored values unreadable.
     */
    private final String SHARED_PREF_TOTAL_LAUNCH_COUNT = "total_launch_count";
    private final String SHARED_PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH = "time_to_absolute_first_launch";
    private final String SHARED_PREF_LAUNCHES_SINCE_LAST_PROMPT = "launches_since_last_prompt";
    private final String SHARED_PREF_TIME_OF_LAST_PROMPT = "time_of_last_prompt";
    /**
     * These positions must match the order of entries in R.array.app_rater_dialog_options, because
     * the list callback dispatches on the tapped index.
     */
    private final int DIALOG_OPTION_POS_RATE = 0;
    private final int DIALOG_OPTION_POS_FEEDBACK = 1;
    private final int DIALOG_OPTION_POS_REMIND_LATER = 2;
    private final int DIALOG_OPTION_POS_NO_THANKS = 3;

    // Status variables
    private long mDelayedTimestamp = 0;
    /**
     * This flag lives only in memory, so a remind-later choice blocks prompts only for this
     * instance; mDelayedTimestamp above is nonzero while a delayed display is pending.
     */
    private boolean mRemindMeLater = false;

    // Delay trigger helpers
    private Handler mDelayedDisplayHandler = new Handler();
    /**
     * Clears the pending timestamp before showing, so showDialogIfPossible stops reporting a
     * pending display.
     */
    private Runnable mDelayedDisplayRunnable = new Runnable() {
        public void run() {
            mDelayedTimestamp = 0;
            showDialog();
        }
    };

    private MaterialDialog.ListCallback mDialogSingleChoiceCallback = new MaterialDialog.ListCallback() {
        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
            // which is the zero-based index of the tapped item; any index outside 0 to 3 does
            // nothing.
            switch (which) {
                case DIALOG_OPTION_POS_RATE:
                    onRateAppClicked();
                    break;
                case DIALOG_OPTION_POS_FEEDBACK:
                    onSendFeedbackClicked();
                    break;
                case DIALOG_OPTION_POS_REMIND_LATER:
                    onRemindLaterClicked();
                    break;
                case DIALOG_OPTION_POS_NO_THANKS:
                    onNoThanksClicked();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The Handler field is bound to the constructing thread's Looper, so the instance must be
     * built on a thread that has one, and delayed displays run on that thread.
     */
    public HAppRater(Context context) {
        mCtx = context;
    }

    //region Activity lifecycle stuff

    public void onResume() {
        ConfAppRater conf = AppConfig.instance().appRater;
        // Acts only when a delayed display is pending; triggerDelay is in seconds. Example: with a
        // 10 s delay, resuming 4 s after scheduling gives delta 4000, so the runnable is re-posted
        // for the remaining 6000 ms, while resuming after 12 s shows the dialog at once.
        if (conf.isEnabled && mDelayedTimestamp > 0) {
            long delta = Math.abs(System.currentTimeMillis() - mDelayedTimestamp);
            if (conf.triggerDelay > 0 && delta >= conf.triggerDelay * 1000) {
                mDelayedTimestamp = 0;
                mDelayedDisplayHandler.removeCallbacks(mDelayedDisplayRunnable);
                showDialog();
            } else {
                long waitTime = Math.abs((conf.triggerDelay * 1000) - delta);
                mDelayedDisplayHandler.removeCallbacks(mDelayedDisplayRunnable);
                mDelayedDisplayHandler.postDelayed(mDelayedDisplayRunnable, waitTime);
            }
        }
    }

    /**
     * mDelayedTimestamp is kept here, so the next onResume can re-post the remaining wait.
     */
    public void onPause() {
        // Remove the callback, in case onPause gets called and we dont finish this method,
        // the callback would be scheduled and start later.
        mDelayedDisplayHandler.removeCallbacks(mDelayedDisplayRunnable);
    }

    /**
     * Unlike onPause, this clears the timestamp, so a later onResume will not revive the pending
     * prompt.
     */
    public void onDestroy() {
        mDelayedTimestamp = 0;
        mDelayedDisplayHandler.removeCallbacks(mDelayedDisplayRunnable);
    }

    //endregion

    //region Public interface

    public void onFreshLaunch() {
        // Both counters are incremented, but showDialogIfPossible resets only the
        // since-last-prompt one; calling this first lets the current launch count toward
        // nextMinLaunches.
        if (mCtx != null) {
            int totalLaunches = UPersistent.getInt(mCtx, SHARED_PREF_TOTAL_LAUNCH_COUNT, 0);
            totalLaunches++;
            UPersistent.setInt(mCtx, totalLaunches, SHARED_PREF_TOTAL_LAUNCH_COUNT);

            int totalLaunchesSinceLastPrompt = UPersistent.getInt(mCtx,
                    SHARED_PREF_LAUNCHES_SINCE_LAST_PROMPT, 0);
            totalLaunchesSinceLastPrompt++;
            UPersistent.setInt(mCtx, totalLaunchesSinceLastPrompt,
                    SHARED_PREF_LAUNCHES_SINCE_LAST_PROMPT);
        }
    }

    /**
     * Show the Rate this app dialog if possible.
     *
     * @return <b>True</b> if it should have been displayed (delayed display or exact time). <br/>
     * <b>False</b> if it shouldn't have been displayed.
     */
    public boolean showDialogIfPossible() {
        // A null context or a stored opt-out from rating or no thanks returns false before any
        // config is read.
        if (mCtx != null && !UPersistent.getBoolean(mCtx, SHARED_PREF_DONT_SHOW_AGAIN, false)) {
            ConfAppRater conf = AppConfig.instance().appRater;
            if (!conf.isEnabled) {
                return false;
            }

            // A pending delayed display counts as shown, so repeated calls never post it twice.
            if (mDelayedTimestamp > 0) {
                return true;
            } else if (mRemindMeLater) {
                return false;
            }

            int totalLaunches = UPersistent.getInt(mCtx, SHARED_PREF_TOTAL_LAUNCH_COUNT, 0);
            long nowTime = System.currentTimeMillis();

            long timeToAbsoluteFirstLaunch = UPersistent.getLong(mCtx,
                    SHARED_PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH, 0);
            // Stores the first check time once; later calls keep the stored value.
            if (timeToAbsoluteFirstLaunch == 0) {
                UPersistent.setLong(mCtx, nowTime,
                        SHARED_PREF_TIME_OF_ABSOLUTE_FIRST_LAUNCH);
            }

            // Before any prompt, timeOfLastPrompt is 0, so timeDiff is the whole epoch time and
            // the days check passes; the first prompt depends on the launch count alone.
            long timeOfLastPrompt = UPersistent.getLong(mCtx, SHARED_PREF_TIME_OF_LAST_PROMPT, 0);
            int launchesSinceLastPrompt = UPersistent.getInt(mCtx, SHARED_PREF_LAUNCHES_SINCE_LAST_PROMPT, 0);

            // check if minium launches since the prompt was triggered is satisfied
            if (launchesSinceLastPrompt >= conf.nextMinLaunches) {
                // check if the minimum days since the prompt was triggered is satisfied
                long timeDiff = nowTime - timeOfLastPrompt;
                // The long literals make the product long, so large day counts cannot overflow
                // int; 3 days gives 259200000 ms.
                if (timeDiff >= conf.nextMinDays * 24l * 60l * 60l * 1000l) {
                    // Prompt time and launch counter are reset before the dialog appears, so a
                    // delayed display later cancelled by onDestroy still counts as a prompt.
                    UPersistent.setLong(mCtx, nowTime, SHARED_PREF_TIME_OF_LAST_PROMPT);
                    UPersistent.setInt(mCtx, 0, SHARED_PREF_LAUNCHES_SINCE_LAST_PROMPT);

                    // if triggerDelay specified, trigger after the specified elapsed time
                    if (conf.triggerDelay > 0) {
                        mDelayedTimestamp = System.currentTimeMillis();
                        // The timestamp lets onResume work out the remaining wait after a pause.
                        mDelayedDisplayHandler.postDelayed(mDelayedDisplayRunnable, conf.triggerDelay * 1000);
                    } else {
                        showDialog();
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Force the Rate this App dialog to be shown now, independently.
     */
    public void forceShow() {
        // Skips every config, counter and flag check, but showDialog still needs a context and the
        // Play Store.
        showDialog();
    }

    //endregion

    //region Private interface

    private void showDialog() {
        // Nothing is shown without the Play Store; because the dialog is not cancelable, the user
        // must pick one of the options.
        if (mCtx != null && UIntents.isPlayStoreInstalled(mCtx)) {
            new MaterialDialog.Builder(mCtx)
                    .title(String.format(mCtx.getString(R.string.app_rater_title),
                            mCtx.getResources().getString(R.string.app_name)))
                    .items(R.array.app_rater_dialog_options)
                    .content(String.format(mCtx.getString(R.string.app_rater_content),
                            mCtx.getResources().getString(R.string.app_name)))
                    .itemsCallback(mDialogSingleChoiceCallback)
                    .titleColor(Color.BLACK)
                    .contentColor(Color.GRAY)
                    .itemsColor(Color.BLACK)
                    .cancelable(false)
                    .show();
        }
    }

    private void onRateAppClicked() {
        if (mCtx != null) {
            // Rating also sets the opt-out flag, so this install is never prompted again.
            UIntents.openAppInGoogleStore(mCtx, mCtx.getPackageName());
            UPersistent.setBoolean(mCtx, true,
                    SHARED_PREF_DONT_SHOW_AGAIN);
        }
    }

    /**
     * Feedback sets no flag, so the next eligible launch can prompt again.
     */
    private void onSendFeedbackClicked() {
        UIntents.openEmail(mCtx, AppConfig.instance().appRater.feedbackEmail,
                String.format(mCtx.getString(R.string.app_rater_feedback_subject),
                        mCtx.getResources().getString(R.string.app_name)),
                "", "");
    }

    private void onRemindLaterClicked() {
        // The persisted counters were already reset when the dialog was shown.
        mRemindMeLater = true;
    }

    private void onNoThanksClicked() {
        // Persists the same flag as rating, ending prompts without opening the store.
        if (mCtx != null) {
            UPersistent.setBoolean(mCtx, true,
                    SHARED_PREF_DONT_SHOW_AGAIN);
        }
    }

    //endregion
}
