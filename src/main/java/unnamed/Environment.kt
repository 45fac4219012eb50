package unnamed

/**
 * The push notification service's hosts: one for demo (practice) accounts and one for live
 * accounts, each with the token that goes with its accounts.
 */
class Environment(private val demo: Target, private val live: Target) {

    class Target(private val baseUrl: String, private val token: String) {
        fun baseUrl(): String = baseUrl

        fun token(): String = token
    }

    fun demo(): Target = demo

    fun live(): Target = live
}
