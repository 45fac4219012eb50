/*
 * Turns card reader callbacks into store calls. A message or a retry reason reports a failed scan,
 * and a confirmed card reports a finished scan as a JSON string.
 */
package unnamed

import android.app.Activity
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.cardScanFailed
import com.solnofen.fxtrade.reactnative.cardScanFinished

/**
 * Reports the card reader's results to the React Native funding screens through the store.
 */
class ReduxCardReadingHandler : CardReadingHandler {
    override fun showMessage(activity: Activity, message: String?) {
        // A null message is reported as an empty string.
        ReduxStore.cardScanFailed(message ?: "")
    }

    override fun retry(activity: Activity, reason: String) {
        ReduxStore.cardScanFailed(reason)
    }

    override fun onCardConfirmed(activity: Activity, card: CardData) {
        // org.json's put removes a key given a null value, so a null card field is absent from the
        // JSON.
        val result = org.json.JSONObject()
            .put("cardNumber", card.cardNumber)
            .put("cardOwner", card.cardOwner)
            .put("issuer", card.issuer)
        ReduxStore.cardScanFinished(result.toString())
    }
}
