package unnamed

import android.content.SharedPreferences

/** The sign-in environment chosen in the developer menu (PRODUCTION unless changed). */
object EnvironmentResolver {
    @JvmStatic
    fun getEnvironment(preferences: SharedPreferences): String =
        preferences.getString("auth0Endpoint", "PRODUCTION") ?: "PRODUCTION"
}
