/*
 * Overlay shown over a blank web page, or in place of the app, when a page or the app
 * configuration fails to load. show() and showConfigUnavailable() log the error, report severe
 * cases to analytics as an UnavailablePageException, fill the label from string resources and make
 * the view visible. hide() removes it after a five-second delay through a Handler, and both show
 * methods cancel that pending hide first. The try-again and send-email cards forward taps to
 * listeners the host sets. init picks button caption colors from the configured Android theme and
 * card colors from styling.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.helpers.HAnalytics;
import com.landaria.ui.customviews.interfaces.IThemeSpecific;
import com.landaria.ui.customviews.interfaces.SendEmailButtonListener;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.utils.UViews;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;

import java.util.Locale;

/**
 * Used to show a message over a blank webview in case a page does not load.
 */
public class PageUnavailableOverlayView extends LinearLayout implements IThemeSpecific {

    private static final String TAG = UString.makeTag(PageUnavailableOverlayView.class);
    /**
     * Delay in milliseconds that hide() waits before the overlay turns GONE.
     */
    private static final int HIDE_DELAY_MS = 5000;


    // +-----------------------------------------------------
    // +
    // +             Lifecycle
    // +
    // +-----------------------------------------------------
    public PageUnavailableOverlayView(Context context) {
        super(context);
    }

    public PageUnavailableOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageUnavailableOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Members
    private TextView label;
    private CardView tryAgainCard;
    private CardView sendEmailCard;
    private TextView tryAgainBtn;
    private TextView sendEmailBtn;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so the delayed
     * hide runs there. One instance is shared so removeCallbacks can cancel what hide() posted.
     */
    private Handler mHideDelayHandler = new Handler();
    /**
     * Set by the host through setRefreshListener; while null, taps on the try-again card do
     * nothing.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshCallback;
    private SendEmailButtonListener mSendEmailButtonListener;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init needs the inflated children, so it runs here. The click listener fields are
        // assigned earlier, during construction, so they are non-null when init attaches them.
        init();
    }


    // +-----------------------------------------------------
    // +
    // +             IThemeSpecific
    // +
    // +-----------------------------------------------------
    @Override
    public void setLightTheme() {
        // Called from init. showConfigUnavailable later overrides these caption colors with the
        // config-failure palette.
        if(tryAgainBtn!=null) {
            tryAgainBtn.setTextColor(UViews.getColor(getContext(), R.color.page_unavailable_overlay_btn_caption_light));
        }
        if(sendEmailBtn!=null) {
            sendEmailBtn.setTextColor(UViews.getColor(getContext(), R.color.page_unavailable_overlay_btn_caption_light));
        }
    }

    @Override
    public void setDarkTheme() {
        if (tryAgainBtn!=null) {
            tryAgainBtn.setTextColor(UViews.getColor(getContext(), R.color.page_unavailable_overlay_btn_caption_dark));
        }
        if(sendEmailBtn!=null){
            sendEmailBtn.setTextColor(UViews.getColor(getContext(), R.color.page_unavailable_overlay_btn_caption_dark));
        }
    }


    // +-----------------------------------------------------
    // +
    // +             Public methods
    // +
    // +-----------------------------------------------------
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshCallback = listener;
    }

    public void setSendEmailButtonListener(SendEmailButtonListener listener) {
        mSendEmailButtonListener = listener;
    }

    public void show(Context context, String url, IUrlNavigation.AvailabilityStatus availabilityStatus, TUrlNavigation urlNavigation) {
        // Remove any previous hide delay
        mHideDelayHandler.removeCallbacks(mHideDelayRunnable);

        // Locale.ROOT keeps the numeric error code formatted the same on every device.
        String msg = String.format(Locale.ROOT, "Page error occurred(%s, %d, %s, %s)", availabilityStatus.toString(), availabilityStatus.getErrorCode(), availabilityStatus.getDescription(), availabilityStatus.getFailingUrl());

        Log.e(TAG, msg);
        // Only severe statuses reach analytics. The exception object is created just to carry msg
        // and is never thrown.
        if (availabilityStatus.isSevere()) {
            HAnalytics.instance().safeLogException(new UnavailablePageException(msg));
        }
        // Logging and analytics above run before this check, so a failure is recorded even when
        // context or label is null and nothing is shown.
        if (context != null && label != null) {
            // INTERNAL puts the app name in the label, and EXTERNAL adds the domain of the failing
            // url. For any other value the label keeps its previous text but the overlay is still
            // shown.
            if(urlNavigation == TUrlNavigation.INTERNAL) {
                label.setText(String.format(
                        this.getContext().getString(R.string.page_unavailable_overlay_label_internal),
                        context.getResources().getString(R.string.app_name)));
            }
            else if(urlNavigation == TUrlNavigation.EXTERNAL) {
                label.setText(String.format(
                        this.getContext().getString(R.string.page_unavailable_overlay_label_external),
                        context.getResources().getString(R.string.app_name),
                        UUrl.getDomain(url)));
            }
            this.setVisibility(VISIBLE);
            // bringToFront raises the overlay above its siblings so it covers the blank webview.
            this.bringToFront();
        }
    }

    /**
     * Like show(), this cancels a pending delayed hide, so an earlier hide() cannot close this
     * overlay.
     */
    public void showConfigUnavailable(Context context, MConfigSingletonBase.ConfigErrorType configErrorType) {
        // Everything, logging and analytics included, is skipped when context or label is null.
        if (context != null && label != null) {
            mHideDelayHandler.removeCallbacks(mHideDelayRunnable);
            String msg = configErrorType.name() + " config error occurred";
            Log.e(TAG, msg);
            if (configErrorType.isSevere()) {
                HAnalytics.instance().safeLogException(new UnavailablePageException(msg));
            }

            int message;
            // Only NO_INTERNET_CONNECTION hides the send-email card, using INVISIBLE so the card
            // keeps its space; every other type shows it. Unlisted types share the UNDEFINED
            // ending. The card is used here without a null check, so the layout must contain it.
            switch (configErrorType) {
                case NO_INTERNET_CONNECTION:
                    message = R.string.config_unavailable_label_error_end_check_connection;
                    sendEmailCard.setVisibility(View.INVISIBLE);
                    break;
                case CONFIG_PARSING_ERROR:
                    message = R.string.config_unavailable_label_error_end_corrupted_config;
                    sendEmailCard.setVisibility(View.VISIBLE);
                    break;
                case WRONG_APP_KEY:
                    message = R.string.config_unavailable_label_error_end_wrong_app_key;
                    sendEmailCard.setVisibility(View.VISIBLE);
                    break;
                case UNDEFINED:
                    message = R.string.config_unavailable_label_error_end_undefined;
                    sendEmailCard.setVisibility(View.VISIBLE);
                    break;
                default:
                    message = R.string.config_unavailable_label_error_end_undefined;
                    sendEmailCard.setVisibility(View.VISIBLE);
                    break;
            }

            // The start string takes two arguments: the app name, then the type-specific ending
            // chosen above.
            String part1 = this.getContext().getString(R.string.config_unavailable_label_error_start);

            label.setText(String.format(part1, context.getResources().getString(R.string.app_name), context.getResources().getString(message)));

            if (label != null) {
                // These config-failure colors replace the theme colors set in init, and show()
                // does not restore them later.
                label.setTextColor(UViews.getColor(getContext(), R.color.config_fail_overlay_text_color));
            }
            if (tryAgainBtn != null) {
                tryAgainBtn.setTextColor(UViews.getColor(getContext(), R.color.config_fail_overlay_button_text_color));
            }
            if (sendEmailBtn != null) {
                sendEmailBtn.setTextColor(UViews.getColor(getContext(), R.color.config_fail_overlay_button_text_color));
            }
            if (tryAgainCard != null) {
                // A color lookup failure is only logged, so the remaining styling still runs.
                try {
                    tryAgainCard.setBackgroundColor(UViews.getColor(getContext(), R.color.config_fail_overlay_button_background_color));
                }
                catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            if (sendEmailCard != null) {
                try {
                    sendEmailCard.setBackgroundColor(UViews.getColor(getContext(), R.color.config_fail_overlay_button_background_color));
                }
                catch (IllegalArgumentException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            this.setVisibility(VISIBLE);

        }
    }

    public void hide() {
        // This only schedules the hide; it is cancelled by the next show() or
        // showConfigUnavailable(), and a second hide()
        // before the first fires runs the same runnable twice.
        mHideDelayHandler.postDelayed(mHideDelayRunnable, HIDE_DELAY_MS);
    }

    public void hideImmediately() {
        // Hides at once without cancelling a pending delayed hide; when that hide later runs it
        // only sets GONE again.
        this.setVisibility(GONE);
    }

    public boolean isVisible() {
        // True only for VISIBLE, so a pending delayed hide does not change the answer until it
        // actually runs.
        return this.getVisibility() == VISIBLE;
    }

    // +-----------------------------------------------------
    // +
    // +             Private methods
    // +
    // +-----------------------------------------------------
    private void init() {
        label = (TextView) findViewById(R.id.page_unavailable_overlay_label);
        tryAgainCard = (CardView) findViewById(R.id.page_unavailable_overlay_try_again_card);
        sendEmailCard = (CardView) findViewById(R.id.page_unavailable_overlay_try_send_email_card);
        tryAgainBtn = (TextView) findViewById(R.id.page_unavailable_overlay_try_again_btn);
        sendEmailBtn = (TextView) findViewById(R.id.page_unavailable_overlay_send_email_btn);
        // Listeners are attached only to cards found in the layout.
        if (tryAgainCard != null) {
            tryAgainCard.setOnClickListener(mRefreshClickListener);
        }
        if (sendEmailCard != null) {
            sendEmailCard.setOnClickListener(mSendEmailClickListener);
        }

        ConfStyling styling = AppConfig.instance().styling;

        // If the android theme is LIGHT, load the light version of the overlay
        if (ConfStyling.TAndroidTheme.LIGHT.isOfType(AppConfig.instance().styling.androidTheme)) {
            // androidTheme decides the caption colors: LIGHT gives the light caption color, any
            // other value the dark one.
            setLightTheme();
        }
        else {
            setDarkTheme();
        }

        // If we have a background color to inject, do so
        if(tryAgainCard!=null) {
            try {
                // A malformed webPageUnavailableBtnColor makes parseColor throw
                // IllegalArgumentException, and the card then keeps its layout background.
                tryAgainCard.setBackgroundColor(Color.parseColor(styling.webPageUnavailableBtnColor));
            }  catch(IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if(sendEmailCard!=null) {

            try {
                sendEmailCard.setBackgroundColor(Color.parseColor(styling.webPageUnavailableBtnColor));
            }  catch(IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // +-----------------------------------------------------
    // +
    // +             Callbacks
    // +
    // +-----------------------------------------------------
    private Runnable mHideDelayRunnable = new Runnable() {
        @Override
        public void run() {
            if (PageUnavailableOverlayView.this != null) {
                // Runs on the Handler's thread once HIDE_DELAY_MS has passed; posted by hide() and
                // removed by both show methods.
                PageUnavailableOverlayView.this.setVisibility(GONE);
            }
        }
    };

    /**
     * Forwards try-again taps to the same OnRefreshListener type a SwipeRefreshLayout uses, so the
     * host can reload as it would for a pull-to-refresh.
     */
    private OnClickListener mRefreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRefreshCallback != null) {
                mRefreshCallback.onRefresh();
            }
        }
    };

    /**
     * Forwards send-email taps; they are ignored until setSendEmailButtonListener is called.
     */
    private OnClickListener mSendEmailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSendEmailButtonListener != null) {
                mSendEmailButtonListener.onSendEmailButtonClicked();
            }
        }
    };

    /**
     * An exception that occured on a web page that is unavailable.
     */
    private class UnavailablePageException extends RuntimeException {
        /**
         * Carries only the message, so analytics records an exception with that text and this
         * class name.
         */
        UnavailablePageException(String msg) {
            super(msg);
        }
    }
}
