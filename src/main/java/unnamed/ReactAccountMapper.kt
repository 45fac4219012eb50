package unnamed

import com.facebook.react.bridge.ReadableMap
import com.solnofen.fxtrade.sdk.Division

/**
 * Reads the account maps that React Native screens send back: the same fields the app sends in
 * SET_SELECTED_ACCOUNT ("id", "type", "fund", "division" as its int value).
 */
object ReactAccountMapper {
    fun accountOf(account: ReadableMap): AccountSummary {
        val division = if (account.hasKey("division") && !account.isNull("division")) {
            Division.fromValue(account.getInt("division"))
        } else {
            Division.NONE
        }
        val fund = if (account.hasKey("fund")) account.getString("fund") else null
        val type = if (account.hasKey("type")) account.getString("type") else null
        return AccountItem(account.getString("id"), division, fund.equals("LIVE", ignoreCase = true), type ?: "")
    }

    /** The account an action names: its "account" map's id, else its "accountID" field; null if neither. */
    fun accountIdOf(action: ReadableMap): String? {
        if (action.hasKey("account") && !action.isNull("account")) {
            return action.getMap("account")?.getString("id")
        }
        return if (action.hasKey("accountID")) action.getString("accountID") else null
    }
}
