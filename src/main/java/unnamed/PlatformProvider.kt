package unnamed

/**
 * The selected platform index: even indexes are trade (live), odd ones practice; each environment
 * holds a pair (PRODUCTION 0/1, STAGING 2/3, UAT 4/5).
 */
interface PlatformProvider {
    fun accountIndex(): Int
    fun setAccountIndex(index: Int)
}
