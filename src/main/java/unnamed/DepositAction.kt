package unnamed

/**
 * A single shared action, identified by the key "deposit".
 */
object DepositAction : FundingAction("deposit")
