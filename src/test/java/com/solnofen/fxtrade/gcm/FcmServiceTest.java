/*
 * Feeds FCM message intents straight into FcmService through Robolectric service controllers and
 * inspects the notifications the shadow NotificationManager holds afterward. push builds an intent
 * with the messaging action and one extra. waitForNotifications polls for up to about three
 * seconds, idling the main looper between 50 ms sleeps, because the service finishes its work off
 * the main thread. The tests check where a campaign notification's tap leads, the eight-line cap
 * of a grouped notification built from nine pushes, and that a message without a known key shows
 * nothing.
 */
package com.solnofen.fxtrade.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J16: a push delivered as the system delivers it is shown as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Intent push(String key, String value) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra(key, value);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The service signs in from cached credentials off the main thread before it shows the push. */
    private void waitForNotifications() {
        long end = System.currentTimeMillis() + 3000;
        // The loop returns as soon as any notification exists or the sleep is interrupted. After
        // the deadline it returns quietly and leaves the verdict to the caller's assertions.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(notifications()).getAllNotifications().isEmpty()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void pushedCampaignIsShownAndOpensTheApp() {
        Intent intent = push("gcm.notification.title", "Markets open").putExtra("gcm.notification.body", "EUR/USD moves");
        // Flags 0 and start id 1; a fresh service instance handles each delivered message.
        Robolectric.buildService(FcmService.class, intent).create().startCommand(0, 1);
        waitForNotifications();

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The tap intent must target the same component the package manager gives as the app's
        // launcher.
        assertEquals(launcher.getComponent(), opens.getComponent());
        assertEquals("campaign", opens.getStringExtra("tracking_notification_type"));
    }

    @Test
    public void aGroupOfMoreThanEightPushesMarksTheOldestShownLine() throws Exception {
        for (int n = 1; n <= 9; n++) {
            Thread.sleep(2); // a campaign's id is its arrival time in ms
            Robolectric.buildService(FcmService.class, push("gcm.notification.title", "Weekly outlook")
                    .putExtra("gcm.notification.body", "Part " + n)).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 3000;
            // Waits for each part to be counted in the group before the next is sent. shown()
            // returns an empty Notification, whose number is 0, until the group appears.
            while (shown().number < n && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        // Eight lines, newest first: parts 9 down to 2, the last one telling of more.
        CharSequence[] lines = shown().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(8, lines.length);
        assertEquals("Part 9", lines[0].toString());
        // With nine parts and eight lines, part 1 drops out. The oldest line kept, part 2, carries
        // the two spaces and ellipsis that mark the further parts.
        assertEquals("Part 2  ...", lines[7].toString());
    }

    private Notification shown() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
            if ("Weekly outlook".equals(notification.extras.getString(Notification.EXTRA_TITLE))) return notification;
        }
        // A blank Notification rather than null, so callers can read number as 0 while nothing is
        // shown.
        return new Notification();
    }

    @Test
    public void pushOfAnUnknownTypeIsIgnored() {
        Robolectric.buildService(FcmService.class, push("somethingElse", "{}")).create().startCommand(0, 1);
        waitForNotifications();

        // A message whose only extra is an unrecognised key must produce no notification, even
        // after the full wait.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
