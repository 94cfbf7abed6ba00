/*
 * Shows a web page in a modal over an activity so the user can pick a configuration, and routes
 * back presses through it. initialize returns a real instance only for a non-null context with
 * shouldShow true. Otherwise it returns one shared object whose methods do nothing, so callers
 * never need a null check. Building a real instance looks up the container view and places a new
 * fragment in it. showModal loads a URL into that fragment and makes the container visible.
 * hideModal hides the container and records through MConfigurationSelectionScreen that a
 * configuration was chosen. isShowing is read from the container's visibility, so there is no
 * separate flag.
 */
package com.landaria.configuration_selection_screen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.landaria.R;
import com.landaria.global.App;
import com.landaria.ui.fragments.FConfigurationSelectionScreen;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;

public class HConfigurationSelectionScreen implements IConfigurationSelectionScreen {
    private static final String TAG = UString.makeTag(HConfigurationSelectionScreen.class);

    private Context mCtx;

    private FrameLayout frag_container;
    private FConfigurationSelectionScreen mFrag;

    private HConfigurationSelectionScreen() {}
    private HConfigurationSelectionScreen(Context context) {
        mCtx = context;
        init();
    }

    public static IConfigurationSelectionScreen initialize(Context ctx, boolean shouldShow) {
        if (ctx != null && shouldShow) {
            return new HConfigurationSelectionScreen(ctx);
        }
        return mDummyCallback;
    }

    @Override
    public void showModal(String url) {
        mFrag.loadUrlInThisModal(url);

        // The container can be null if the activity's layout lacks the id; the URL is still loaded
        // into the fragment, but nothing becomes visible.
        if (frag_container != null) {
            frag_container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideModal() {
        UViews.makeGone(frag_container);
        // The choice is saved through the application context, so the flag outlives this activity.
        MConfigurationSelectionScreen.instance().configurationSelected(App.get());
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Web history inside the shown modal is consumed first; back only leaves the page when
        // there is nothing to go back to.
        if (isShowing() && mFrag.canGoBack()) {
            mFrag.goBack();
            return true;
        }

        if (isShowing()) {
            // With no web history left, the whole task goes to the background instead of closing
            // the activity, so the modal is still there on return.
            activity.moveTaskToBack(true);
            return true;
        }

        // False tells the caller to run its normal back handling.
        return false;
    }

    @Override
    public boolean isShowing() {
        return frag_container != null && frag_container.getVisibility() == View.VISIBLE;
    }

    private void init() {
        // The context must be an Activity, or this cast throws ClassCastException.
        frag_container = (FrameLayout) ((Activity) mCtx).findViewById(R.id.f_configuration_selection_screen_container);

        mFrag = new FConfigurationSelectionScreen();
        // If the transaction fails, the error is only logged and construction still completes with
        // mFrag set.
        try {
            ((Activity) mCtx).getFragmentManager().beginTransaction().replace(R.id.f_configuration_selection_screen_container, mFrag, TAG)
                    .commit();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    // dummy callback used when the configuration selection screen is disabled
    private static IConfigurationSelectionScreen mDummyCallback = new IConfigurationSelectionScreen() {
        @Override
        public void showModal(String url) { }

        @Override
        public void hideModal() { }

        @Override
        public boolean onBackPressed(Activity activity) { return false; }

        // Because the no-op object is never showing and never consumes back, callers behave as if
        // the screen did not exist.
        @Override
        public boolean isShowing() { return false; }
    };
}
