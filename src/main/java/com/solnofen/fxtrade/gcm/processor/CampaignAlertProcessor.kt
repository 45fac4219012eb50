/*
 * Turns an FCM message that carries a notification block into campaign notification arguments
 * whose tap opens the activity chosen by TrackingActivityResolver, tagged as a campaign
 * notification.
 */
package com.solnofen.fxtrade.gcm.processor

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.solnofen.fxtrade.R
import unnamed.TrackingActivityResolver
import java.util.Date

class CampaignAlertProcessor() : AlertProcessor {

    override fun canHandle(message: RemoteMessage) : Boolean = (message?.notification != null)

    override fun parse(context: Context, message: RemoteMessage) : AlertProcessor.ParsedArgs? {
        // Relies on canHandle having returned true; a message without a notification block throws
        // here.
        val notification = message.notification!!
        val title = notification.title ?: context.getString(R.string.app_name)
        val body = notification.body ?: ""
        // The current time in milliseconds stands in as the transaction id, e.g. "1700000000000".
        val timestamp = Date().time.toString()
        // Logs the raw title and body rather than the fallbacks chosen above.
        val logDetails = "campaign:  ${notification.title}:  ${notification.body}"
        val intent = buildIntent(context)
        return AlertProcessor.ParsedArgs(
            title = title,
            notifyDetails = body,
            logDetails = logDetails,
            transactionId = timestamp,
            channelId = "orderExecution",
            launchIntent = intent
        )
    }

    fun buildIntent(context: Context) : Intent {
        val trackingActivity = TrackingActivityResolver.launchActivityClass(context)
        val intent = Intent(context, trackingActivity)
        // The receiving activity can read this extra to tell a campaign launch from other
        // launches.
        intent.putExtra("tracking_notification_type", "campaign")
        return intent
    }
}
