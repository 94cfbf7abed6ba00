/*
 * Shows a welcome page in a fragment inside the activity's welcome container, hides it once
 * confirmed, and routes back presses through it. Instances come only from initialize, which
 * returns a shared no-op object when there is no context or no modal is wanted, so callers need no
 * null checks. Building an instance looks up the container and commits a fresh FWelcomeScreen that
 * carries the configured welcome URL. showModal may load a new URL and then reveals the container.
 * hideModal hides it, initializes the libraries through HLibrariesWithPrivateData and records the
 * confirmation in MWelcomeScreen.
 */
package com.landaria.welcome_screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.global.App;
import com.landaria.helpers.HLibrariesWithPrivateData;
import com.landaria.ui.fragments.FWelcomeScreen;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;

public class HWelcomeScreen implements IWelcomeScreen {


    /**
     * Also used as the tag of the committed fragment transaction.
     */
    private static final String TAG = UString.makeTag(HWelcomeScreen.class);


    private Context mCtx;
    private FrameLayout frag_container;
    private FWelcomeScreen mFrag;
    /**
     * -1 means showModal has loaded no URL yet, and it is also the urlType that showModal treats
     * as "no new URL".
     */
    private int mCurUrlTypeLoaded = -1;

    /**
     * Private, so instances come only through initialize.
     */
    private HWelcomeScreen(){}
    /**
     * ctx must be an Activity, because init casts it to look up the container and the fragment
     * manager.
     */
    private HWelcomeScreen(Context ctx){
        this.mCtx = ctx;
        init();
    }


    //when a fragment container is able to show up
    public static IWelcomeScreen initialize(Context ctx, boolean showModal){
        // Needs both a context and showModal set to true. Otherwise the shared no-op object is
        // returned, which does nothing and always reports that it is not showing.
        if (ctx != null && showModal) {
            return new HWelcomeScreen(ctx);
        }else return mDummyCallback;
    }


    @Override
    public void showModal(int urlType, String url) {

        //logic to check whether urlType has already been loaded or not.
        if(urlType != -1 && UString.stringExists(url) && (mCurUrlTypeLoaded != urlType)) {
            // Example: showModal(2, url) loads url and stores 2. A later showModal(2, other) skips
            // the load and only reveals the container, while showModal(3, other) loads again.
            mCurUrlTypeLoaded = urlType;
            mFrag.loadUrlInThisModal(url);
        }

        if(frag_container != null) {
            frag_container.setVisibility(View.VISIBLE);
            // Raises the container above its sibling views so the modal covers them.
            frag_container.bringToFront();
        }
    }

    @Override
    public void showModal() {
        // -1 with an empty URL fails the load check, so this call only reveals the container.
        showModal(-1,"");
    }

    @Override
    public void hideModal() {

        UViews.makeGone(frag_container);
        HLibrariesWithPrivateData.initLibraries(App.get());
        App.timings.addSplit("when welcome screen is pressed - init and enable other libraries ");

        // Saves the confirmation, so isModalEnabled returns false from then on.
        MWelcomeScreen.instance().confirmPressed(App.get());

    }

    @Override
    public boolean onBackPressed(Activity ctx) {
        // Back first navigates inside the welcome page. When the page has no history and the modal
        // is visible, the whole task moves to the background instead of closing the modal.
        if(mFrag.canGoBack()){
            mFrag.goBack();
            return true;
        }else if (isShowing()) {
            ctx.moveTaskToBack(true);
            return true;
        }
        // Returning false lets the activity handle back as usual.
        return false;
    }

    @Override
    public boolean isShowing() {
        // A missing container counts as not showing.
        return frag_container != null && frag_container.getVisibility() == View.VISIBLE;
    }

    private void init() {


        // findViewById returns null if the activity's layout lacks this id, and isShowing and
        // showModal both allow for that.
        frag_container = (FrameLayout) ((Activity)mCtx).findViewById(R.id.f_welcome_screen_container);

        Bundle args = new Bundle();
        args.putString(FWelcomeScreen.BUNDLE_URL, AppConfig.instance().general.welcomeScreenURL);

        mFrag = new FWelcomeScreen();
        mFrag.setArguments(args);
        // replace swaps out any fragment already in the container. If commit throws, for example
        // after the activity's state is saved, the error is only logged and mFrag stays
        // unattached.
        try {
            ((Activity)mCtx).getFragmentManager().beginTransaction().replace(R.id.f_welcome_screen_container,
                    mFrag, TAG).commit();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private static IWelcomeScreen mDummyCallback = new IWelcomeScreen() {
        @Override
        public void showModal(int urlType, String url) {

        }

        @Override
        public void showModal() {

        }

        @Override
        public void hideModal() {

        }

        @Override
        public boolean onBackPressed(Activity ctx) {
            return false;
        }

        @Override
        public boolean isShowing() {
            return false;
        }
    };


}
