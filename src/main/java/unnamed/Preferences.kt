/*
 * Reaches the preferences through the running application's component on each call; put writes one
 * string with apply, without waiting for the disk write.
 */
package unnamed

import android.content.SharedPreferences

/**
 * The application-wide preferences ("FXTrade_Preferences") of the running application.
 */
object Preferences {
    @JvmStatic
    fun getSharedPreferences(): SharedPreferences =
        BaseApplication.instance.getApplicationComponent().sharedPreferences()

    @JvmStatic
    fun put(key: String, value: String) {
        getSharedPreferences().edit().putString(key, value).apply()
    }
}
