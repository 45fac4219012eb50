/*
 * Lazily measures one fixed text with one paint and text direction and caches each result.
 * getWidth uses boring-layout metrics when they exist; otherwise it uses the desired width rounded
 * up, plus 0.5 when TextMeasurements asks for padding. getMinWidth comes from
 * TextMeasurements.minIntrinsicWidth. The inputs never change, so the cached values are never
 * reset.
 */
package unnamed

import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import kotlin.math.ceil

class TextMeasureCache(
    val text: CharSequence,
    val paint: TextPaint,
    val textDirection: Int
) {
    /**
     * NaN means not yet measured; any other value is returned unchanged.
     */
    var width = Float.NaN
    var minWidth = Float.NaN
    var metricsComputed = false
    var metrics: BoringLayout.Metrics? = null


    // Looked up once, the result (null included) is cached
    val getMetrics: BoringLayout.Metrics?
        get() {
            if (!metricsComputed) {
                // The integer direction is turned into a heuristic before measuring, because
                // boring metrics depend on direction.
                val textDir = TextDirectionMapper.toHeuristic(textDirection)
                metrics = BoringMetricsProvider.measure(text, paint, textDir)
                metricsComputed = true
            }
            return metrics
        }


    val getWidth: Float
        get() {
            width = when {
                !width.isNaN() -> width
                else -> {
                    val metrics = getMetrics
                    // Missing metrics map to -1, which selects the getDesiredWidth fallback; for
                    // example, a desired width of 12.3 becomes 13.
                    val boringWidth = metrics?.width?.toFloat() ?: -1f
                    var measuredWidth = if (boringWidth < 0)
                        ceil(Layout.getDesiredWidth(text, 0, text.length, paint))
                    else boringWidth
                    // Padding is applied only when measuring; the cached value already holds it
                    if (TextMeasurements.needsWidthPadding(measuredWidth, text, paint)) {
                        measuredWidth += 0.5f
                    }
                    measuredWidth
                }
            }
            return width
        }

    val getMinWidth: Float
        get() {
            minWidth = when {
                !minWidth.isNaN() -> minWidth
                else -> {
                    // Not rounded or padded, unlike getWidth.
                    val minRequiredWidth = TextMeasurements.minIntrinsicWidth(text, paint)
                    minRequiredWidth

                }
            }
            return minWidth
        }
}
