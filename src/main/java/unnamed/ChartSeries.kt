package unnamed

/**
 * The order book of one instrument at one time, as SolnofenApi.getChartSeries returns it: the
 * price at that time, the width of its price buckets, and the buckets (empty for a filler
 * snapshot where the server has no data).
 */
data class ChartSeries @JvmOverloads constructor(
    val symbol: String,
    val timestamp: Long,
    val price: Double = 0.0,
    val bucketWidth: Double = 0.0,
    val buckets: List<Bucket> = emptyList()
) {
    /** The share of long and short positions at one price, in percent. */
    data class Bucket(val price: Double, val longCountPercent: Double, val shortCountPercent: Double)

    val isEmpty: Boolean
        get() = buckets.isEmpty()

    /** The largest long or short share of any bucket: the widest side of the drawn order book. */
    val maxVolume: Double
        get() = buckets.maxOfOrNull { maxOf(it.longCountPercent, it.shortCountPercent) } ?: 0.0
}
