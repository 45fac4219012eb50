package unnamed

/**
 * An activity that passes the user's preferences on to its screens.
 */
interface PreferencesHost {
    fun refreshUserPreferences()
}
