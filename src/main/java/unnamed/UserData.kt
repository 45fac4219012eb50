package unnamed

/**
 * The signed-in user as the monitoring and analytics trackers identify it.
 */
data class UserData(
    val id: String,
    val email: String,
    val username: String?,
    val division: UInt?,
) {
    /** The division as its code (the sign-in screen identifies the user by it). */
    constructor(id: String, email: String, username: String?, division: Int) : this(id, email, username, division.toUInt())
}
