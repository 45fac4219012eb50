package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.IntentFilter

/**
 * What the sign-in activities need of the application (MainApplication implements it).
 */
interface LoginApplicationInterface {
    val app: LoginApp
    val loginNavigator: LoginNavigator
    val networkReceiver: BroadcastReceiver
    val networkFilter: IntentFilter
    /** The notice shown on the risk warning sheet, or null. */
    val noticeMessage: String?

    /** Opens the remote config fetch screen for result (request code 1). */
    fun launchFirebaseConfig(activity: Activity)

    /** Signed in: opens the main screen and finishes the activity. */
    fun onActivityReadyForMain(activity: Activity)
}
