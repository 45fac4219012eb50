package unnamed

import android.content.SharedPreferences

import com.fasterxml.jackson.databind.ObjectMapper
import com.solnofen.fxtrade.core.model.TradingAccount

class AccountPreferences(
    private val applicationSharedPreferences: SharedPreferences,
    private val userSharedPreferencesResolver: UserPreferencesResolver,
    private val objectMapper: ObjectMapper
) : AccountHolder {
    /**
     * A missing key yields the empty-string default, which is treated as no account.
     */
    override fun getAccount(): TradingAccount? {
        val json = userPreferences.getString(KEY, "") as String
        Logger.debug("Get object from preferences with key: $KEY, json: $json")
        var account: TradingAccount? = null
        if (json.length > 0) {
            try {
                account = objectMapper.readValue(json, AccountTypeReference())
            } catch (e: Exception) {
                Logger.error(e, "Error parsing data from preferences")
            }
        }
        return account
    }

    override fun setAccount(account: TradingAccount) {
        val json = objectMapper.writeValueAsString(account)
        val editor = userPreferences.edit()
        editor.putString(KEY, json)
        // apply writes asynchronously, so the value is visible in memory at once but may not yet
        // be on disk.
        editor.apply()
    }

    /**
     * Resets the index in the application-wide preferences and removes the account from the
     * per-user ones, which getAccount and setAccount use.
     */
    override fun clear() {
        Logger.debug("Clear account from preferences")
        applicationSharedPreferences.putInt(ACTIVE_ACCOUNT_INDEX, -1)
        userPreferences.edit().remove(KEY).apply()
    }

    /**
     * Resolved again on every access, so a change of user takes effect without rebuilding this
     * object.
     */
    private val userPreferences: SharedPreferences
        get() = userSharedPreferencesResolver.resolve()

    companion object {
        const val KEY = "USER_ACTIVE_ACCOUNT_KEY"
        const val ACTIVE_ACCOUNT_INDEX = "ACTIVE_ACCOUNT_INDEX_KEY"

        /** The last account used on the platform with [platformKey] (MainApplication's record). */
        @JvmStatic
        fun get(db: Database, platformKey: String): LastAccount =
            LastAccount(platformKey, Preferences.getSharedPreferences().getString(LastAccount.KEY_PREFIX + platformKey, null))
    }

    /**
     * The id of the account last used on one platform, kept in the application preferences under
     * LAST_ACCOUNT_ID_ and the platform's key.
     */
    class LastAccount(private val platformKey: String, private var accountId: String?) {
        fun getLastAccountId(): String? = accountId

        fun setLastAccountId(accountId: String?): LastAccount {
            this.accountId = accountId
            return this
        }

        fun save(db: Database) {
            Preferences.getSharedPreferences().edit().putString(KEY_PREFIX + platformKey, accountId).apply()
        }

        companion object {
            const val KEY_PREFIX = "LAST_ACCOUNT_ID_"
        }
    }
}
