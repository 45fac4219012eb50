package unnamed

/**
 * The lowest version an optional update must reach to be offered: the installed build's.
 */
class MinimumVersion(private val versionCode: Int = BuildInfo.VERSION_CODE) {
    fun versionCode(): Int = versionCode
}
