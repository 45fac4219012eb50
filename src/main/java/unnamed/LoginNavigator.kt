package unnamed

import android.app.Activity

/**
 * Where the sign-in screen goes next; the application decides the screens.
 */
class LoginNavigator(private val application: AppCallbacks) {
    var isConsentRequired = false
        private set

    fun openRemoteConfigFetch(activity: Activity) = application.launchFirebaseConfig(activity)

    /**
     * Signed in: the application makes its clients and runs its sign-in task (the user's accounts, the
     * active account and its instruments), which opens the main screen when done (startLoginFlow).
     */
    fun openMain(activity: Activity, signedIn: Boolean) {
        application.initializeAppEnvironment()
        application.loadLoginTask(activity, false)
    }

    /** An MT5 account opens on the same main screen, which the application picks for the active account. */
    fun openMt5(activity: Activity) = openMain(activity, true)

    fun setConsentRequired(required: Boolean) {
        isConsentRequired = required
    }
}
