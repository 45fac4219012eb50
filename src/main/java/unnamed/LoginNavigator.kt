package unnamed

import android.app.Activity

/**
 * Where the sign-in screen goes next; the application decides the screens.
 */
class LoginNavigator(private val application: LoginApplicationInterface) {
    var isConsentRequired = false
        private set

    fun openRemoteConfigFetch(activity: Activity) = application.launchFirebaseConfig(activity)

    fun openMain(activity: Activity, signedIn: Boolean) = application.onActivityReadyForMain(activity)

    /** An MT5 account opens on the same main screen, which the application picks for the active account. */
    fun openMt5(activity: Activity) = application.onActivityReadyForMain(activity)

    fun setConsentRequired(required: Boolean) {
        isConsentRequired = required
    }
}
