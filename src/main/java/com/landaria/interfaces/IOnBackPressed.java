package com.landaria.interfaces;

/**
 * Implemented by screens that may take a back press before the default handling.
 */
public interface IOnBackPressed {
    /**
     * @return true when the back press was consumed.
     */
    boolean onBackPress();
}
