package unnamed

/**
 * User properties handed to the analytics trackers, by name.
 */
open class AnalyticUserProperty(val properties: Map<String, Any?>)
