package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureScope

/**
 * A modifier element that measures its wrapped content and reports its intrinsic sizes.
 */
interface IntrinsicMeasurable : Modifier.Element {
    /**
     * Measures [measurable] with the given [constraints].
     *
     * @param measurable the content to measure
     * @param constraints the constraints to measure with
     *
     * @return the result of the measurement.
     */
    fun MeasureScope.measure(measurable: Measurable, constraints: Long): MeasureResult

    /**
     * Returns the minimum intrinsic width of [measurable] for the given [height].
     */
    fun IntrinsicMeasureScope.minIntrinsicWidth(measurable: IntrinsicMeasurableChild, height: Int): Int

    /**
     * Returns the minimum intrinsic height of [measurable] for the given [width].
     */
    fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurableChild, width: Int): Int

    /**
     * Returns the maximum intrinsic width of [measurable] for the given [height].
     */
    fun IntrinsicMeasureScope.maxIntrinsicWidth(measurable: IntrinsicMeasurableChild, height: Int): Int

    /**
     * Returns the maximum intrinsic height of [measurable] for the given [width].
     */
    fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurableChild, width: Int): Int
}
