package unnamed

/**
 * Sent once per chart screen: the versions of the chart bundle shipped in the assets (null when
 * not found).
 */
class VersionEvent(
    val assetsContentVersion: String?,
    val tradingviewContentVersion: String?,
) : AnalyticsEvent("chart_content_version") {
    override val params: Map<String, Any?>
        get() = mapOf(
            "assets_content_version" to assetsContentVersion,
            "tradingview_content_version" to tradingviewContentVersion,
        )
}
