package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.FxAccount;

import unnamed.ActiveStateListener;

/**
 * Implement this interface so that when the account is changed
 * the Fragment is notified and update the account related information.
 */
public interface UpdateOnAccountChange extends ActiveStateListener {
	/**
	 * Called with the newly active account after the account switches.
	 */
	public void onAccountChanged(FxAccount account);
}
