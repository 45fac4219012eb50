/*
 * Declares a source that turns a two-way converter for T into a vectorized animation spec over the
 * converter's vector type.
 */
package unnamed

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedAnimationSpec

interface VectorConverterSource<T> {
    fun <V : AnimationVector> createSpec(
        typeConverter: TwoWayConverter<T, V>
    ): VectorizedAnimationSpec<V>
}
