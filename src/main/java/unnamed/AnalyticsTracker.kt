package unnamed

/**
 * Tracks the app's analytics events.
 */
interface AnalyticsTracker {
    fun track(event: AnalyticsEvent)

    fun setUserId(userData: UserData)
    fun setUserProperties(analyticUserProperty: AnalyticUserProperty) {}
}
