package unnamed

/**
 * Builds a vectorized spec for whatever vector type the converter maps T to.
 */
interface VectorConverterSource<T> {
    fun <V : AnimationVector> createSpec(
        typeConverter: TwoWayConverter<T, V>
    ): VectorizedAnimationSpec<V>
}
