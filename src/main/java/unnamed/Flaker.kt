package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The network simulator's settings, kept in the app's private "network_simulator" preferences:
 * when enabled, each request through [FlakerInterceptor] is held back by [delayMillis] and fails
 * at [failurePercent] percent.
 */
object Flaker {
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun install(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("network_simulator", Context.MODE_PRIVATE)
    }

    var enabled: Boolean
        get() = preferences?.getBoolean("enabled", false) ?: false
        set(value) { preferences?.edit()?.putBoolean("enabled", value)?.apply() }

    var delayMillis: Long
        get() = preferences?.getLong("delayMillis", 0L) ?: 0L
        set(value) { preferences?.edit()?.putLong("delayMillis", value)?.apply() }

    var failurePercent: Int
        get() = preferences?.getInt("failurePercent", 0) ?: 0
        set(value) { preferences?.edit()?.putInt("failurePercent", value)?.apply() }
}
