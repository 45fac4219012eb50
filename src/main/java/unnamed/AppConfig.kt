package unnamed

import android.content.SharedPreferences

/**
 * The sign-in configuration kept in the application preferences: the selected platform index
 * (environment pair plus trade/practice), the last users, and the privacy policy consent.
 */
class AppConfig(private val preferences: SharedPreferences) : PlatformProvider {

    override fun accountIndex(): Int = preferences.getInt(ACCOUNT_INDEX, 0)

    override fun setAccountIndex(index: Int) {
        preferences.edit().putInt(ACCOUNT_INDEX, index).apply()
    }

    override fun getFlag(name: String): Boolean = preferences.getBoolean(name, true)

    override fun setFlag(name: String, value: Boolean) {
        preferences.edit().putBoolean(name, value).apply()
    }

    /** Keeps trade or practice and moves to the pair of the environment code (0, 2 or 4). */
    fun setEnvironment(environmentCode: Int) {
        setAccountIndex(environmentCode + accountIndex() % 2)
    }

    fun saveAccountIndex(email: String, index: Int) {
        preferences.edit().putInt(ACCOUNT_INDEX + "_" + email, index).apply()
    }

    fun saveActiveUser(email: String) {
        preferences.edit().putString(ACTIVE_USER, email).apply()
    }

    /** The consent step runs until the user has agreed to the privacy policy. */
    fun isOrchestrationEnabled(): Boolean = !preferences.getBoolean(PRIVACY_POLICY_ACCEPTED, false)

    fun acceptPrivacyPolicy() {
        preferences.edit().putBoolean(PRIVACY_POLICY_ACCEPTED, true).apply()
    }

    companion object {
        private const val ACCOUNT_INDEX = "ACCOUNT_INDEX"
        private const val ACTIVE_USER = "ACTIVE_USER"
        private const val PRIVACY_POLICY_ACCEPTED = "PRIVACY_POLICY_ACCEPTED"
    }
}
