package unnamed

/**
 * A required update: the lowest version code the app may still run at.
 */
data class MandatoryUpdate(val requiredVersionCode: Int = 0) : Comparable<MinimumVersion> {
    fun versionCode(): Int = requiredVersionCode

    override fun compareTo(other: MinimumVersion): Int = requiredVersionCode.compareTo(other.versionCode())
}
