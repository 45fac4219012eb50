/*
 * Reacts to the result of the account link screen. handleActivityResult checks the request code
 * and result, then runs the caller's sign-in launcher with a config built from the held Auth0
 * account. On success it stores the credentials on an IO coroutine and, once that finishes,
 * restarts the activity on the main thread; failures are only logged. Separately, it keeps a weak
 * reference to the last created activity and clears it when that same activity stops.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.result.Credentials
import com.solnofen.fxtrade.auth.TokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Links another trading account to the signed-in user: when the link screen answers OK, the
 * hosted sign-in runs again and its credentials replace the stored ones.
 */
class ActivityDelegate(
    private val account: Auth0,
    private val tokenManager: TokenManager,
) : DefaultLifecycleObserver {
    /**
     * Held weakly so the delegate does not keep a finished activity alive; it is null before any
     * creation and after that activity stops.
     */
    private var current: WeakReference<Activity>? = null

    fun onActivityCreated(activity: Activity) {
        current = WeakReference(activity)
    }

    fun onActivityStopped(activity: Activity) {
        // Identity comparison: if an older activity stops after a newer one was created, the newer
        // reference stays.
        if (current?.get() === activity) {
            current = null
        }
    }

    /** The linked account is loaded by starting the screen again. */
    fun onAccountLinked(activity: Activity) {
        Logger.info("Account linked")
        activity.recreate()
    }

    fun handleActivityResult(
        activity: Activity,
        startAuth: (Activity, AuthConfig, AuthCallback) -> Unit,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Only an OK answer to REQUEST_LINK_ACCOUNT goes on; other requests and a cancelled link
        // screen return here.
        if (requestCode != REQUEST_LINK_ACCOUNT || resultCode != Activity.RESULT_OK) {
            return
        }
        startAuth(activity, AuthConfig(account), object : AuthCallback {
            override fun onSuccess(credentials: Credentials) {
                CoroutineScope(Dispatchers.IO).launch {
                    tokenManager.store(credentials)
                    // Runs only after store completes, and hops back to the main thread because
                    // recreate is an activity call that belongs there.
                    withContext(Dispatchers.Main) { onAccountLinked(activity) }
                }
            }

            override fun onFailure(exception: AuthenticationException) {
                Logger.error(exception, "Account link sign-in failed")
            }
        })
    }

    companion object {
        const val REQUEST_LINK_ACCOUNT = 1345
    }
}
