package com.landaria.ui.fragments.interfaces;

import android.view.View;

/**
 * The alerts tab, as its pages see it.
 */
public interface IAlertsTabChildrenCommunicator {
    void showClearAllOverlay(View.OnClickListener listener);

    void hideClearAllOverlay();

    void openUrlFromPush(String url);
}
