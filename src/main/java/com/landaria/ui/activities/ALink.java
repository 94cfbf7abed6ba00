/*
 * Empty concrete subclass; all of its behaviour comes from ALinksBase.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.ALinksBase;

public class ALink extends ALinksBase {
}
