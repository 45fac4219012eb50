/*
 * Accepts any message that has at least one data entry, so it also matches payloads that
 * FxAlertProcessor handles. Its parse only writes the entries to the crash-report log.
 */
package com.solnofen.fxtrade.gcm.processor

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import unnamed.Logger

// Fall-back processor: logs payloads no other processor handles and produces no notification
class UnknownAlertProcessor : AlertProcessor {
    override fun canHandle(message: RemoteMessage): Boolean {
        val data = message.data
        return data.isNotEmpty()
    }

    override fun parse(context: Context, message: RemoteMessage): AlertProcessor.ParsedArgs? {
        try {
            // Each entry goes on its own indented line, e.g. {a=1, b=2} becomes "    a=1\n
            // b=2".
            val output = message.data.entries.joinToString(separator = "\n") { entry ->
                "    ${entry.key}=${entry.value}"
            }
            Logger.tag("__CRASHLYTICS__").log("Skipping unrecognized FCM payload\n%s", output)
        } catch (e: Exception) {
            Logger.tag("__CRASHLYTICS__").error(e, "Caught exception flattening bundle")
        }
        return null
    }
}
