package unnamed

import android.app.Activity

/**
 * Receives what the card reader reports: messages, retries and the confirmed card.
 */
interface CardReadingHandler {
    fun showMessage(activity: Activity, message: String?)

    fun retry(activity: Activity, reason: String)

    fun onCardConfirmed(activity: Activity, card: CardData)
}
