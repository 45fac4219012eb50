/*
 * Animation spec that passes value and velocity queries to a vectorized spec built from a float
 * tween curve with the given duration, delay and easing.
 */
package unnamed

class TweenSpec<V : AnimationVector>(
    override val durationMillis: Int,
    override val delayMillis: Int,
    val easing: Easing
) : AnimationSpec<V> {

    /**
     * Built once at construction, so every query reuses the same curve.
     */
    internal val vectorizedSpec: FloatBackedVectorSpec<V> =
        FloatBackedVectorSpec(FloatTweenCurve(durationMillis, delayMillis, easing))

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ) = vectorizedSpec.getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: V,
        targetValue: V,
        initialVelocity: V
    ) = vectorizedSpec.getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)
}
