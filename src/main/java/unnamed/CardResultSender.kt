package unnamed

import android.app.Activity

/**
 * Hands a confirmed card to the handler that the card reader chose.
 */
object CardResultSender {
    @JvmStatic
    fun send(activity: Activity, card: CardData, handler: CardReadingHandler) {
        handler.onCardConfirmed(activity, card)
    }
}
