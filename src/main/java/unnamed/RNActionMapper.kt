/*
 * Turns a Redux action map from React Native into an RNAction. map reads the type, builds a
 * string-keyed payload through payloadOf, and picks the action class by matching the type against
 * the companion's NATIVE_ strings.
 */
package unnamed

import com.facebook.react.bridge.ReadableMap
import com.solnofen.fxtrade.core.model.action.CryptoAccountCreatedAction
import com.solnofen.fxtrade.core.model.action.RNAction
import com.solnofen.fxtrade.core.model.action.ReloadApplicationAction
import com.solnofen.fxtrade.core.model.action.ScreenDismissAction
import com.solnofen.fxtrade.core.model.action.SendAuthTokenAction
import com.solnofen.fxtrade.core.model.action.SetUserPreferenceAction
import com.solnofen.fxtrade.core.model.action.ShowDeveloperMenuAction
import com.solnofen.fxtrade.core.model.action.ViewFullTransactionHistoryAction

/**
 * Maps a Redux action sent by a React Native screen to the app's [RNAction]: its "type" names the
 * action, its "payload" map (or, without one, its other fields) becomes the action's payload.
 * Throws IllegalStateException for a type the app has no action for.
 */
class RNActionMapper {
    fun map(action: ReadableMap): RNAction {
        val type = action.getString("type")
        val fields = action.toHashMap()
        // The payload entry is used only when it is present, non-null and an object. Otherwise
        // every field but type becomes the payload. For example, {type, payload: "abc"} gives
        // {payload: "abc"}, while {type, accountID: "1"} gives {accountID: "1"}.
        val payload: Map<String, Any> =
            if (action.hasKey("payload") && !action.isNull("payload") && fields["payload"] is Map<*, *>) {
                payloadOf(fields["payload"] as Map<*, *>)
            } else {
                payloadOf(fields - "type")
            }
        return when (type) {
            RELOAD_APPLICATION -> ReloadApplicationAction(payload)
            SCREEN_DISMISS -> ScreenDismissAction(payload)
            // The crypto-account and transaction-history actions take no payload, so the built
            // payload is dropped for them.
            CRYPTO_ACCOUNT_CREATED -> CryptoAccountCreatedAction()
            SEND_AUTH_TOKEN -> SendAuthTokenAction(payload)
            SET_USER_PREFERENCE -> SetUserPreferenceAction(payload)
            SHOW_DEVELOPER_MENU -> ShowDeveloperMenuAction(payload)
            VIEW_FULL_TRANSACTION_HISTORY -> ViewFullTransactionHistoryAction()
            else -> throw IllegalStateException("No app action for Redux action type $type")
        }
    }

    /**
     * Copies each entry that has a String key and a non-null value into a fresh map, in the source
     * map's order. So {screen: "rates", extra: null} becomes {screen: "rates"}.
     */
    private fun payloadOf(map: Map<*, *>): Map<String, Any> {
        val out = LinkedHashMap<String, Any>()
        for ((key, value) in map) {
            if (key is String && value != null) {
                out[key] = value
            }
        }
        return out
    }

    /**
     * These are the type strings the React Native screens send; any other type makes map throw.
     */
    companion object {
        const val RELOAD_APPLICATION = "NATIVE_RELOAD_APPLICATION"
        const val SCREEN_DISMISS = "NATIVE_SCREEN_DISMISS"
        const val CRYPTO_ACCOUNT_CREATED = "NATIVE_CRYPTO_ACCOUNT_CREATED"
        const val SEND_AUTH_TOKEN = "NATIVE_SEND_AUTH_TOKEN"
        const val SET_USER_PREFERENCE = "NATIVE_SET_USER_PREFERENCE"
        const val SHOW_DEVELOPER_MENU = "NATIVE_SHOW_DEVELOPER_MENU"
        const val VIEW_FULL_TRANSACTION_HISTORY = "NATIVE_VIEW_FULL_TRANSACTION_HISTORY"
    }
}
