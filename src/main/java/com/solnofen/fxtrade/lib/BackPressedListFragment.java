/*
 * List fragment that hands all back handling to one helper built on first use by
 * BackPressedFragmentFactory. The helper hears of attach before super.onAttach and of detach
 * before super.onDetach. The back-stack tag is the runtime class's simple name, so a subclass
 * reports its own name.
 */
package com.solnofen.fxtrade.lib;

import android.content.Context;
import androidx.fragment.app.ListFragment;

public abstract class BackPressedListFragment extends ListFragment
		implements BackPressedFragmentInterface {
	private BackPressedHelperInterface mImpl;
	
	@Override
	public String getBackStackTag() {
		return this.getClass().getSimpleName();
	}

	@Override
	public boolean onBackPressedFragment() {
		return getImpl().onBackPressedFragment();
	}
	
	
	@Override
	public void onAttach(Context context) {
		getImpl().onAttachBackPressedFragment(context);
		super.onAttach(context);
	}
	
	
	
	@Override
	public void onDetach() {
		getImpl().onDetachBackPressedFragment();
		super.onDetach();
	}

	/**
	 * The helper is created on first use and then reused, so attach, detach and back presses all
	 * reach the same helper instance.
	 */
	private BackPressedHelperInterface getImpl() {
		if (mImpl == null) {
			mImpl = BackPressedFragmentFactory.create(this);
		}
		return mImpl;
	}
}
