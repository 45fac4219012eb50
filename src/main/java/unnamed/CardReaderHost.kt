package unnamed

import android.app.Activity

/**
 * An activity that lends itself to the card reader.
 */
interface CardReaderHost {
    fun attachCardReader(activity: Activity)

    fun detachCardReader(activity: Activity)
}
