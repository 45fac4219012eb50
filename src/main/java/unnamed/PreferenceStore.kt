package unnamed

import android.content.SharedPreferences

/** The application-wide preferences, under the name the config screens use. */
object PreferenceStore {
    @JvmStatic
    fun preferences(): SharedPreferences = Preferences.getSharedPreferences()
}
