/*
 * Contract between the splash screen and its host: loading permission, config setup result,
 * multi-configuration URL, flow end and progress bar.
 */
package com.landaria.ui.fragments.interfaces;

/**
 * Host of the splash screen fragment.
 */
public interface ISplashscreenCommunicator {
    boolean canLoadSingleton();

    void onConfigSingletonSetupFinished(boolean success);

    void onMultiConfiguration(String configurationURL);

    void onSplashscreenFlowFinished();

    boolean canDisplayProgressBar();

    /**
     * Optional: implementers with nothing to do when the progress bar ends need not override it.
     */
    default void onProgressBarFinished() {
    }
}
