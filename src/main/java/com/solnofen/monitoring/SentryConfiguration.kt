package com.solnofen.monitoring

import android.content.Context
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.MonitoringConfiguration
import unnamed.UserData

internal class SentryConfiguration(
    context: Context
) : MonitoringConfiguration {

    // One coroutine at a time, in launch order, so the user changes run after the SDK's start.
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1) + CoroutineName("SentryConfiguration"))

    init {
        // The SDK is set up on an IO coroutine so the constructor doesn't block the caller's
        // thread.
        scope.launch {
            SentryAndroid.init(context) { options ->
                options.dsn = "https://examplePublicKey@o0.ingest.sentry.io/0"
                // && binds tighter than ||: capture when the event is a crash, or for FATAL events
                // outside interactive capture.
                options.setBeforeScreenshotCaptureCallback { event, _, isInteractive ->
                    event.isCrashed || !isInteractive && event.level == SentryLevel.FATAL
                }
                options.isAttachAnrThreadDump = true
            }
        }
    }

    override fun setUser(userData: UserData) {
        // A new User is built on every call, replacing any earlier one. unsetUser clears it with
        // null.
        scope.launch {
            Sentry.configureScope { scope ->
                val user = User()
                user.id = userData.id
                user.email = userData.email
                user.username = userData.username
                scope.setUser(user)
            }
        }
    }

    override fun unsetUser() {
        scope.launch {
            Sentry.configureScope { scope ->
                scope.setUser(null)
            }
        }
    }
}
