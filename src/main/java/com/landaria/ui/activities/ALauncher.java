/*
 * Concrete launcher activity with no members of its own; ABase restarts the app through it.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.ALauncherBase;

public class ALauncher extends ALauncherBase {
}
