package unnamed

/**
 * A single shared action, identified by the key "transfer".
 */
object TransferAction : FundingAction("transfer")
