package unnamed

/**
 * One notification channel to create; a null setting keeps the platform default.
 */
data class NotificationChannelConfig(
    val id: String,
    val name: String,
    val description: String,
    val importance: Int,
    val vibrationEnabled: Boolean? = null,
    val showBadge: Boolean? = null,
    val lightsEnabled: Boolean? = null,
    val lightColor: Int? = null
)
