package unnamed

/** Sent on a fresh sign-in: whether the user holds a live account. */
class AccountTypeEvent(hasLiveAccount: Boolean) : AnalyticsEvent("account_type") {
    override val params: Map<String, Any?> = mapOf("account_type" to if (hasLiveAccount) "live" else "practice")
}
