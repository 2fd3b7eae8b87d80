/*
 * Abstract fragment base whose subclasses decide, through canGoBack, whether a tab handles the
 * back press.
 */
package com.fenvotro.yuezan;

import android.support.v4.app.Fragment;

public abstract class BaseTabFragment extends Fragment {
		
	//是否要消费BackKey
	public abstract boolean canGoBack();
}
