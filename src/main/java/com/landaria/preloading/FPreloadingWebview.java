/*
 * Preloads configured pages into a hidden web view while the splash screen shows, reporting
 * progress through a checklist entry under PRELOADING_KEY. initialSetup stores the checklist and
 * splash screen in static fields and adds the fragment. init then fills a stack of URLs, and each
 * finished page adds its share of progress and loads the next URL. When the stack is empty, the
 * entry is marked done at 100. initialSetup must run before the web view callbacks fire, since
 * they use those static fields.
 */
package com.landaria.preloading;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.landaria.R;
import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTab;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

import java.util.ArrayList;
import java.util.Stack;


public class FPreloadingWebview extends FWebViewAbstract {

    public static final String PRELOADING_KEY = "Preloading";

    /**
     * Static, so the login URL is queued only on the first preload in the process; later instances
     * skip it.
     */
    private static boolean isFirstPreloading = true;

    /**
     * URLs still to load; the top of the stack is loaded next.
     */
    private Stack<String> items = new Stack<String>();
    private static final String TAG = UString.makeTag(FPreloadingWebview.class);
    private int mLoadingProgress = 0;
    /**
     * Percentage each finished page adds, set in init to 100 divided by the number of queued URLs.
     */
    private int mLoadingStep;

    private static Checklist sChecklist;
    private static FSplashscreen sFSplashscreen;
    private ConfTabItem mCurrentlyLoadingUrl;

    public FPreloadingWebview() {
        super();
    }

    @SuppressLint("ValidFragment")
    public FPreloadingWebview(TTabItems tab, ConfTabItem tabItem) {
        super(tab,tabItem);
    }


    /*
	Public Static Methodes
	*/
    /**
     * Initial configuration of the preloading fragment in the ui
     *
     * @param fm
     * @param viewStub
     * @return boolean Returns true for success and false for failure
     */
    public static boolean initialSetup(FragmentManager fm, ViewStub viewStub, Checklist checklist, FSplashscreen splashscreen) {
        ConfTab tabConfig = AppConfig.instance().tab;
        sChecklist = checklist;
        sFSplashscreen = splashscreen;
        // Preloading goes ahead unless there are no tabs and no main page URL; in that case the
        // entry is marked failed at 100 so the splash screen is not left waiting.
        if (!(tabConfig.items.size() == 0 && AppConfig.instance().general.preloadMainPageUrl.equals(""))) {
            // With a null stub no fragment is added, yet true is still returned.
            if (viewStub != null) {
                View view = viewStub.inflate();
                FPreloadingWebview preloadingFrg = new FPreloadingWebview();
                try {
                    fm.beginTransaction().add(R.id.preloading_frag_container, preloadingFrg).commit();
                } catch (IllegalStateException e) {
                    Log.e(TAG, e.getMessage());
                    UDebug.log("PRELOADING :: failed because of:");
                    UDebug.printExceptionStackTrace(e);
                    return false;
                }
                // The container is inflated so the fragment has a place, then hidden so preloaded
                // pages stay out of view.
                view.setVisibility(View.INVISIBLE);
            }
            UDebug.log("PRELOADING :: fragment inflated");
            return true;
        }
        sFSplashscreen.setProgress(sChecklist.set(PRELOADING_KEY, TChecklistState.DONE_FAIL, 100));
        return false;
    }

    /*
	Inherit Methodes
	*/
    @Override public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_preloading_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String url) {
        // Keeps every URL inside this hidden web view instead of handing it to a browser.
        return false;
    }

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation type, Fragment fragment) {
        System.out.println("PRELOADING :: canLoadUrl :: url = [" + url + "], type = [" + type + "]");
        return true;
    }

    @Override
    public void onReceivedError(ISlideWebView view, final int errorCode, final String description, final String failingUrl, Fragment fragment) {
        super.onReceivedError(view, errorCode, description, failingUrl, fragment);
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView view, String url, Fragment fragment) {
        System.out.println("PRELOADING :: onPageFinishedLoading :: url = [" + url + "]");
        // Steps are whole numbers: with three URLs the step is 33, so progress reaches 99 and the
        // empty-stack branch of loadNextPage reports the final 100.
        mLoadingProgress += mLoadingStep;
        sFSplashscreen.setProgress(sChecklist.set(PRELOADING_KEY, TChecklistState.DONE_SUCCESS, mLoadingProgress));
        super.onPageFinishedLoading(view, url, fragment);
        // Finishing one page starts the next, so this callback drives the whole stack.
        loadNextPage(url);
    }

    @Override
    public void onWebViewPageProgressChanged(int progress) {
    }

    /*
        Protected Methodes
    */

    @Override protected void init(View view) {
        super.validateTabInfo();
        super.init(view);
        /**
         * Start with adding the startup urls to the stack in a reversed order
         */
        if (AppConfig.instance().login.showLoginOnStart && FPreloadingWebview.isFirstPreloading == true) {
            items.push(AppConfig.instance().login.loginUrl);
            isFirstPreloading = false;
            if (!AppConfig.instance().login.showConnectScreenBackBtn) {
                // Only the login page is preloaded
                loadNextPage(null);
                return;
            }
        }
        final ArrayList<ConfTabItem> tabItems = AppConfig.instance().tab.items;
        // Push the preloadable tab urls in reverse order so the first tab is loaded first
        if (tabItems.size() > 0) {
            // Pushing from the last tab down leaves the first tab on top, so it loads first.
            for (int i = tabItems.size() - 1; i >= 0; i--) {
                if (tabItems.get(i).preload) {
                    items.push(tabItems.get(i).url);
                }
            }
        }
        // The main page URL is a fallback, queued only when nothing else, not even the login URL,
        // was pushed.
        if (!AppConfig.instance().general.preloadMainPageUrl.equals("") && items.size() == 0) {
            items.push(AppConfig.instance().general.preloadMainPageUrl);
        }

        if (items.size() == 0) {
            sFSplashscreen.setProgress(sChecklist.set(PRELOADING_KEY, TChecklistState.DONE_SUCCESS, 100));
        } else {
            // The step counts every queued entry, including null or empty ones that loadNextPage
            // later skips without adding progress.
            mLoadingStep = 100 / items.size();
            loadNextPage(null);
        }
    }


    private void loadNextPage(String lastUrl) {

        System.out.println("PRELOADING :: loadNextPage :: " + lastUrl);

        if (items != null && items.size() > 0) {
            // Peeks at the top entry; null or empty entries are popped and skipped by recursion.
            String item = items.get(items.size() - 1);
            System.out.println("PRELOADING :: loadNextPage :: item=" + item);
            if (item != null && UString.stringExists(item)) {
                items.pop();
                // Stops any load still running before the next URL starts.
                web_view.stopLoading();
                web_view.loadUrl(item);
            } else {
                items.pop();
                loadNextPage(item);
            }
        } else {
            // An empty stack ends preloading, and the entry is marked successful at 100 whatever
            // the steps added.
            sFSplashscreen.setProgress(sChecklist.set(PRELOADING_KEY, TChecklistState.DONE_SUCCESS, 100));
        }
    }
}
