/*
 * Operations on the welcome modal: show it with or without a URL, hide it, handle back, and check
 * visibility.
 */
package com.landaria.welcome_screen;

import android.app.Activity;

public interface IWelcomeScreen {

    void showModal(int urlType, String url);
    void showModal();
    void hideModal();
    boolean onBackPressed(Activity ctx);
    boolean isShowing();

}
