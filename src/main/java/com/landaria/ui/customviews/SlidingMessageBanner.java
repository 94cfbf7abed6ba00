/*
 * Shows a message banner that starts hidden. Once inflated, it finds its text child and applies
 * background and text colors from the app styling config. showNoNetworkMessage fills in the
 * no-network text and shows the banner on top of its siblings, and a tap hides it again. setText
 * and the styling lookup need the child TextView, so they only work after onFinishInflate has run.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.utils.UString;

public class SlidingMessageBanner extends RelativeLayout {

    private static final String TAG = UString.makeTag(SlidingMessageBanner.class);

    /**
     * Checked by the click listener; it starts true, so a tap dismisses the banner.
     */
    private boolean mHideOnClick = true;

    private TextView banner_text;

    private OnClickListener mContainerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mHideOnClick) {
                SlidingMessageBanner.this.hide();
            }
        }
    };

    public SlidingMessageBanner(Context context) {
        super(context);
    }

    public SlidingMessageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMessageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public SlidingMessageBanner setText(String text) {
        // banner_text is only assigned in init, so calling this before inflation finishes throws a
        // NullPointerException.
        banner_text.setText(text);
        return this;
    }

    public SlidingMessageBanner setText(int resourceId) {
        String string = getResources().getString(resourceId);
        return setText(string);
    }

    public void showNoNetworkMessage() {
        setText(R.string.no_network_msg_banner);
        show();
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void show() {
        // Raises the banner above its siblings in the parent so it is drawn over them, then makes
        // it visible.
        bringToFront();
        setVisibility(VISIBLE);
    }

    private void init() {
        banner_text = (TextView) findViewById(R.id.message_banner_text);
        setOnClickListener(mContainerClickListener);
        // Starts hidden and appears only through showNoNetworkMessage, the only caller of show.
        setVisibility(GONE);

        ConfStyling cStyling = AppConfig.instance().styling;
        if (UString.stringExists(cStyling.msgBannerNoNetworkBckgndColor)) {
            // A malformed config color makes Color.parseColor throw; the error is logged and the
            // layout's own background stays.
            try {
                setBackgroundColor(Color.parseColor(cStyling.msgBannerNoNetworkBckgndColor));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (UString.stringExists(cStyling.msgBannerNoNetworkTextColor)) {
            try {
                banner_text.setTextColor(Color.parseColor(cStyling.msgBannerNoNetworkTextColor));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
