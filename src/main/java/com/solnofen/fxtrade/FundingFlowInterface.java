/*
 * Callbacks a host implements to move into, through and out of the deposit flow, plus two shared
 * string constants.
 */
package com.solnofen.fxtrade;

/**
 * Callbacks for the funding (deposit) flow.
 */
public interface FundingFlowInterface {
	
	public static final String MAX_DEPOSIT = "maxDeposit";
	public static final String FUNDING_ACCOUNT_INFO = "fundingAccountInfo";
	
	public void exitDepositFragments();
	
	public DepositFragment getDepositFragment(FundingAccountInfo fundingAccountInfo);
	
	public void clearPaymentMethods();
	
	public void backedOutOfFundingFlow();
	
}
