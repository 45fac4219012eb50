package unnamed

import com.solnofen.fxtrade.lib.candlesui.CandlesGraphModel
import com.solnofen.fxtrade.lib.graphs.Indicator

/** The indicators shown on a chart (null when there is no chart). */
object IndicatorUtils {
    @JvmStatic
    fun getIndicators(chart: CandlesGraphModel?): List<Indicator>? = chart?.indicators
}
