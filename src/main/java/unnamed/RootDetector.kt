package unnamed

/** Whether the rooted-device check is bypassed: this build has no bypass. */
object RootDetector {
    @JvmStatic
    fun isBypassed(): Boolean = false
}
