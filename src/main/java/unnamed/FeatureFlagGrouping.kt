package unnamed

/** Groups the developer menu's feature flags by the part of their key before the first '_'. */
object FeatureFlagGrouping {
    const val OTHER = "Other"

    /** Categories in the order first met; a key without '_' goes under [OTHER]. */
    fun groupByCategory(features: List<FeatureFlagItem>): Map<String, List<FeatureFlagItem>> =
        features.groupBy { item ->
            val cut = item.key.indexOf('_')
            if (cut > 0) item.key.substring(0, cut) else OTHER
        }
}
