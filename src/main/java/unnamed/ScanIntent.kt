package unnamed

import android.content.Intent
import com.microblink.blinkcard.entities.recognizers.RecognizerBundle

/**
 * The request to the card scanner's camera screen, carrying the recognizers it runs.
 */
class ScanIntent(recognizerBundle: RecognizerBundle?) : Intent(ACTION_SCAN) {
    init {
        recognizerBundle?.saveToIntent(this)
    }

    companion object {
        const val ACTION_SCAN = "com.microblink.blinkcard.SCAN"
    }
}
