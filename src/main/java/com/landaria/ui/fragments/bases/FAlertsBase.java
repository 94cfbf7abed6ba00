/*
 * Abstract fragment whose back-press handler always returns false, so it never consumes the event.
 */
package com.landaria.ui.fragments.bases;

import android.app.Fragment;

import com.landaria.interfaces.IOnBackPressed;

public abstract class FAlertsBase extends Fragment implements IOnBackPressed
{
	@Override
	public boolean onBackPress()
	{
		return false;
	}
}
