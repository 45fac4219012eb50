package unnamed

/**
 * An event handed to an [AnalyticsTracker], known by its name.
 */
open class AnalyticsEvent(val name: String) {
    /** Parameters sent with the event. */
    open val params: Map<String, Any?> = emptyMap()

    /** A one-time event is sent only the first time it happens. */
    open val isOneTime: Boolean = false

    object RateApp : AnalyticsEvent("rate_app")
    object NoThanks : AnalyticsEvent("no_thanks")
    object NotNow : AnalyticsEvent("not_now")
    object PRIVACY_POLICY_SHOWN : AnalyticsEvent("privacy_policy_shown")
}
