package com.solnofen.fxtrade.gcm.processor

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

/**
 * Parses FCM payloads into the arguments used for a notification to the user and its log entries.
 */
interface AlertProcessor {
    /**
     * groupingId and channelId may be left null; the default is null when a processor does not set
     * them.
     */
    data class ParsedArgs(
        val title: String,
        val notifyDetails: String,
        val logDetails: String,
        val transactionId: String,
        val groupingId: String? = null,
        val channelId: String? = null,
        val launchIntent: Intent
    )

    fun canHandle(message: RemoteMessage) : Boolean
    /**
     * A null result means no notification is shown. UnknownAlertProcessor always returns null.
     */
    fun parse(context: Context, message: RemoteMessage): ParsedArgs?
}
