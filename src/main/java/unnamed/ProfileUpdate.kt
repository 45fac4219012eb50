package unnamed

/**
 * One saved user profile entry: its scope ("shared"), its name (the schema, e.g.
 * "subscribedAlertsV2") and its values (alert key to subscribed level).
 */
data class ProfileUpdate(
    val scope: String,
    val name: String,
    val values: Map<String, String>,
)
