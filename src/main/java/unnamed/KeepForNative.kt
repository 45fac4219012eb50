package unnamed

/**
 * Marks a member that native code calls, so that a shrinker keeps it (ReactFeatureFlagsOverrides).
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.FIELD)
annotation class KeepForNative
