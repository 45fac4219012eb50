/*
 * A singleton funding action that passes "withdraw" to FundingAction.
 */
package unnamed

object WithdrawAction : FundingAction("withdraw")
