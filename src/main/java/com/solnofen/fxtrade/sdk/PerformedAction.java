package com.solnofen.fxtrade.sdk;

/**
 * The performedAction field of an {@link AccountTransaction}  
 * allows traders to determine what happened in the transaction
 * in regards to their account's state.
 */
public enum PerformedAction {
	/**
	 * Reordering constants changes their ordinal values.
	 */
	OPEN,
	CLOSE,
	UPDATE,
	FLAG_TO_CLOSE,
	CORRECT,
	CREATE,
	ENTER,
	RESOLVE,
	DEBIT,
	DEPOSIT,
	CREDIT,
	WITHDRAW,
	RESET
}
