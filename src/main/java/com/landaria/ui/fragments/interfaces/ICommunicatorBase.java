/*
 * Common communicator type for fragments; adds nothing beyond IUrlNavigation's methods.
 */
package com.landaria.ui.fragments.interfaces;

import com.landaria.webview.IUrlNavigation;

public interface ICommunicatorBase extends IUrlNavigation {
}
