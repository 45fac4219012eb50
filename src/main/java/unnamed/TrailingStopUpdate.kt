package unnamed

import java.math.BigDecimal

/**
 * A polled change of one trailing stop, in the order TrailingStop.update takes its values.
 */
data class TrailingStopUpdate(
    val trailingStopId: Long,
    val currentPrice: BigDecimal,
    val guaranteed: Boolean?,
    val triggerPrice: BigDecimal
)
