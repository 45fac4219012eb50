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

    /**
     * An MT5 account opens the universal platform (the React Native screens) through the application's
     * onActivityReadyForLogin, which hands the user's theme on from the intent's ActivityParams key,
     * named as the platform screens' themes are (Theme_Light_Default).
     */
    fun openMt5(activity: Activity) {
        val theme = if (ThemeHelper.isDarkTheme(activity)) "Dark" else "Light"
        activity.intent.putExtra(ActivityParams.EXTRA_ACCOUNT_KEY, "Theme_${theme}_Default")
        application.onActivityReadyForLogin(activity)
    }

    fun setConsentRequired(required: Boolean) {
        isConsentRequired = required
    }
}
