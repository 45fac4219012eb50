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

    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("SentryConfiguration"))

    init {
        // The SDK is set up on an IO coroutine so the constructor doesn't block the caller's
        // thread.
        scope.launch {
            SentryAndroid.init(context) { options ->
                options.dsn = "https://examplePublicKey@o0.ingest.sentry.io/0"
                // && binds tighter than ||: capture when event.y0() holds, or for FATAL events
                // outside interactive capture.
                options.setBeforeScreenshotCaptureCallback { event, _, isInteractive ->
                    event.y0() || !isInteractive && event.r0() == SentryLevel.FATAL
                }
                options.isAttachAnrThreadDump = true
            }
        }
    }

    override fun setUser(userData: UserData) {
        // A new User is built on every call, replacing any earlier one. unsetUser clears it with
        // null.
        Sentry.l { scope ->
            val user = User()
            user.n(userData.id)
            user.m(userData.email)
            user.q(userData.username)
            scope.setUser(user)
        }
    }

    override fun unsetUser() {
        Sentry.l { scope ->
            scope.setUser(null)
        }
    }
}
