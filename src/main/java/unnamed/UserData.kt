package unnamed

/**
 * The signed-in user as the monitoring and analytics trackers identify it.
 */
data class UserData(
    val id: String,
    val email: String,
    val username: String?,
    val division: UInt?,
)
