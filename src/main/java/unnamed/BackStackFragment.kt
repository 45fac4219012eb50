package unnamed

/**
 * A back-stack screen that asks for runtime permissions and hands the answer to a listener
 * (ReactFragment: React Native screens ask for permissions through their host fragment).
 */
interface BackStackFragment {
    fun requestPermissionsWithListener(permissions: Array<String>, requestCode: Int, resultListener: PermissionResultListener)
}
