package unnamed

import android.content.SharedPreferences

/**
 * The application preferences that MainApplication hands over at start, for code that has no
 * context; before that, the application's own preferences.
 */
object PrefsHolder {
    private var prefs: SharedPreferences? = null

    fun init(preferences: SharedPreferences?) {
        prefs = preferences
    }

    fun getPreferences(): SharedPreferences = prefs ?: Preferences.getSharedPreferences()
}
