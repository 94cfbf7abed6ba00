/*
 * Implemented by views that can switch between a light and dark theme.
 */
package com.landaria.ui.customviews.interfaces;

public interface IThemeSpecific {
    void setLightTheme();

    void setDarkTheme();
}
