package com.solnofen.fxtrade.charts

/**
 * Both versions; null when the value is unread, missing or blank.
 */
data class ChartBundleVersionSnapshot(
    val assetsVersion: String?,
    val tradingviewVersion: String?,
) {
    companion object {
        fun createEmpty(): ChartBundleVersionSnapshot = ChartBundleVersionSnapshot(null, null)
    }
}
