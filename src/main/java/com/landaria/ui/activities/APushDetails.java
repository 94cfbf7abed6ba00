/*
 * Empty concrete subclass; all of its behaviour comes from APushDetailsBase.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.APushDetailsBase;

public class APushDetails extends APushDetailsBase {

}
