package unnamed

/**
 * This build's number, as the app's version code (the manifest carries no versionCode, so 1).
 */
object BuildInfo {
    const val VERSION_CODE = 1

    @JvmStatic
    fun getBuildNumber(): String = VERSION_CODE.toString()
}
