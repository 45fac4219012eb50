package unnamed

import java.io.File

/** Rooted-device check: an su binary in the usual places. */
object JailbreakDetector {
    private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk")

    @JvmStatic
    fun isJailbroken(): Boolean = SU_PATHS.any { File(it).exists() }
}
