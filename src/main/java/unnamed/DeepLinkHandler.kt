package unnamed

import android.app.Activity
import android.content.Intent

/** One kind of deep link: whether it takes an intent, and what it does with it. */
interface DeepLinkHandler {
    fun canHandle(intent: Intent, activity: Activity): Boolean

    fun handle(intent: Intent, activity: Activity)
}
