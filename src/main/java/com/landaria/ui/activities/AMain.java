/*
 * Empty concrete subclass; all of its behaviour comes from AMainBase.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.AMainBase;

public class AMain extends AMainBase {
}
