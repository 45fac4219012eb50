package unnamed

/**
 * The platform screen's callbacks for the funding flow it opens.
 */
interface ActivityCallbacks {
    fun openDeposit(account: AccountSummary)
}
