package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The preferences file that holds the signed-in user's own data (user json, active account).
 */
open class UserPreferencesResolver(private val context: Context) {
    open fun getName(): String = "FXTrade_User_Preferences"

    open fun resolve(): SharedPreferences = context.getSharedPreferences(getName(), Context.MODE_PRIVATE)
}
