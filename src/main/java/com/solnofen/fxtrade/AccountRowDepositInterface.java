package com.solnofen.fxtrade;

import android.app.Dialog;

/**
 * Implemented by the context passed to AccountRowAdapter, which casts the context to this type. It
 * supplies the funding-flow state used to mark deposit buttons.
 */
public interface AccountRowDepositInterface {

	/**
	 * Enters into the funding flow.
	 * 
	 * @param fundingAccountInfo Account details needed perform a deposit in the Web Funding flow
	 */
	public void enterFundingFlow(FundingAccountInfo fundingAccountInfo);
	
	/**
	 * Determines if the current user is in a deposit flow
	 * 
	 * @return True if the user is in a deposit flow, False other wise
	 */
	public boolean inFundingFlow();
	
	/**
	 * Gets the account information required for the user to deposit into
	 * the currently selected account.
	 * 
	 * @return An instance of the FundingAccountInfo or null if not set
	 */
	public FundingAccountInfo getActiveFundingAccountInfo();

	/**
	 * Gets a configured Dialog for providing web funding users with information
	 * @return Dialog displayed to non-fundable currencies
	 */
	public Dialog getWebFundingDialog();
}
