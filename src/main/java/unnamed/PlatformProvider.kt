package unnamed

/**
 * The selected platform index: even indexes are trade (live), odd ones practice; each environment
 * holds a pair (PRODUCTION 0/1, STAGING 2/3, UAT 4/5).
 */
interface PlatformProvider {
    fun accountIndex(): Int
    fun setAccountIndex(index: Int)

    /** A one-time flag of the platform screen (true until it is set false, e.g. "ACCOUNT_LIST_SHOWN"). */
    fun getFlag(name: String): Boolean

    fun setFlag(name: String, value: Boolean)
}
