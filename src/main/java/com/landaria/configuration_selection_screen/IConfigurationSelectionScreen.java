/*
 * Contract for the configuration modal: show a URL, hide it, handle back, and report visibility.
 */
package com.landaria.configuration_selection_screen;

import android.app.Activity;

public interface IConfigurationSelectionScreen {

    void showModal(String url);

    void hideModal();

    boolean onBackPressed(Activity activity);

    boolean isShowing();
}
