/*
 * Turns an incoming push message into system notifications. dispatch gives the message to each
 * processor that can handle it, posts one notification for each parsed result, and returns whether
 * any result was produced. showNotification keys alerts by a prefix, which is the grouping ID or
 * else the title, and saves that group's entries. It then posts a notification under an ID from
 * the group store, with tap and delete intents, an entry count and an inbox list of the group's
 * entries.
 */
package unnamed

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.gcm.FcmService
import com.solnofen.fxtrade.gcm.processor.AlertProcessor
import com.solnofen.fxtrade.login.LauncherTarget
import kotlin.math.max

class NotificationDispatcher(
    private val processors: Set<AlertProcessor>,
    private val unknownProcessor: AlertProcessor
) : MessageHandler {
    override fun dispatch(application: MainApplication, message: RemoteMessage): Boolean {
        val parsedArgs: MutableList<AlertProcessor.ParsedArgs> = mutableListOf()

        processors
            .filter { processor -> processor.canHandle(message) }
            .forEach { processor ->
                processor.parse(application, message)?.let {
                    parsedArgs.add(it)
                }
            }

        for (args in parsedArgs) {
            showNotification(application, args)
        }

        // The fallback runs only when no processor produced arguments, and its result is not used.
        if (parsedArgs.isEmpty() && unknownProcessor.canHandle(message)) {
            // for unhandled alerts.
            unknownProcessor.parse(application, message)
        }

        return parsedArgs.isNotEmpty()
    }

    private fun showNotification(context: Context, args: AlertProcessor.ParsedArgs) {
        Logger.d("Received notification:  %s, ID %s", args.transactionId, args.logDetails)
        val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE)
        val notificationManager = systemService as NotificationManager
        val resources = context.resources
        val prefix = args.groupingId ?: args.title
        // When the group store yields no entries, nothing is posted.
        val groupItems = NotificationGroups.entries(prefix, args)
            ?: return
        NotificationGroups.save(prefix, groupItems)
        val notificationId = NotificationGroups.nextId(prefix)
        // The launcher cancels the notification it was opened from by this id.
        args.launchIntent.putExtra(LauncherTarget.NOTIFICATION_ID, notificationId)

        lateinit var deleteIntent: PendingIntent
        lateinit var appIntent: PendingIntent
        val nextIntent = Intent(context, FcmService::class.java)
        // Ungrouped alerts tag the delete broadcast with the title and all share request code 0
        // for the tap intent, so FLAG_UPDATE_CURRENT makes the newest launch intent's extras
        // replace earlier ones. Grouped alerts use the grouping ID's hash, giving one tap intent
        // per group. In both cases the delete broadcast's request code is the notification ID.
        if (args.groupingId == null) {
            nextIntent.putExtra("group_title", args.title)
            deleteIntent = PendingIntent.getBroadcast(
                context, notificationId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            appIntent = PendingIntent.getActivity(
                context, 0, args.launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            nextIntent.putExtra("group_title", args.groupingId)
            deleteIntent = PendingIntent.getBroadcast(
                context, notificationId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            appIntent = PendingIntent.getActivity(
                context, args.groupingId.hashCode(),
                args.launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val isSingleAlert = groupItems.size == 1
        val message = NotificationGroups.summaryText(
            resources, args.notifyDetails, groupItems.size
        )
        val channelId = args.channelId ?: "miscellaneous"

        val builder = NotificationCompat.Builder(context, channelId).apply {
            setSmallIcon(R.drawable.notification_icon)
            setTicker(prefix)
            setContentTitle(prefix)
            setContentText(message)
            setNumber(groupItems.size)
            setWhen(System.currentTimeMillis())
            setContentIntent(appIntent)
            setDeleteIntent(deleteIntent)
            setDefaults(3)
            // The light blinks 800 ms on and 400 ms off.
            setLights(ContextCompat.getColor(context, R.color.blue_3), 800, 400)

            setAutoCancel(true)

            // Ungrouped alerts use the prefix, here the title, as the group key.
            args.groupingId?.let { setGroup(it) } ?: setGroup(prefix)
        }

        val inboxStyle = NotificationCompat.InboxStyle(builder)

        val maxItems = 8
        val min = groupItems.size - 1
        val max = max(groupItems.size - maxItems, 0)
        // Lines run from the last entry backward, at most eight. With 10 entries, i goes from 9
        // down to 2, and index 2 gets the ellipsis because two entries are left out. With 5
        // entries, i goes from 4 to 0 and no ellipsis is added.
        for (i in min downTo max) {
            var item: String = groupItems[i].text
            if (i == max && max > 0) {
                item += "  ..." // indicate there are more
            }
            inboxStyle.addLine(item)
        }

        // The value passed here depends on the API level: IMPORTANCE_HIGH on N and later, PRIORITY_HIGH before.
        if (isSingleAlert) {
            // Only a group holding a single alert gets the big-text style and high priority.
            builder
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        NotificationManager.IMPORTANCE_HIGH
                    else
                        NotificationCompat.PRIORITY_HIGH
                )
        }

        // Private visibility hides the content on a secure lock screen.
        builder
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setColor(ContextCompat.getColor(context, R.color.solnofen_standard_orange))

        notificationManager.notify(notificationId, builder.build())
    }
}
