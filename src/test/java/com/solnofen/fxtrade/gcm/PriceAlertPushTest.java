package com.solnofen.fxtrade.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.core.model.TradingAccount;
import com.solnofen.fxtrade.login.LauncherTarget;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AccountPreferences;

/**
 * J16 from the start: a signed-in user's price alert, pushed as the system delivers a message to
 * FcmService, is shown; tapping it opens the app's launcher, which switches to the alert's account
 * and routes on into the app with the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertPushTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void priceAlertPushIsShownAndOpensTheAppOnItsAccount() throws Exception {
        ServerCalls.platformScreen(standIn.server);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        List<TradingAccount> accounts = app.userViewModel.getUser().getAccounts();
        TradingAccount alerted = accounts.get(accounts.size() - 1);
        String alert = "{\"execution\":{\"type\":\"pa\",\"id\":\"5001\",\"price\":\"1.10500\",\"symbol\":\"EUR/USD\","
                + "\"accountData\":{\"accountID\":\"" + alerted.getId() + "\",\"accountName\":\"Primary\"}}}";

        Robolectric.buildService(FcmService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("fxAlert", alert)).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ServerCalls.waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 15000);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("EUR/USD reached 1.10500", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Tapped: the launcher starts, then hands the alert on to the sign-in screen, which opens the main screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the sign-in started before
        }
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherTarget.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(LauncherTarget.class, opened).setup();
        AtomicReference<Intent> routed = new AtomicReference<>();
        ServerCalls.waitUntil(() -> {
            routed.compareAndSet(null, shadowOf(app).getNextStartedActivity());
            return routed.get() != null;
        }, 15000);
        assertEquals("pa", routed.get().getStringExtra("tracking_notification_type"));
        assertEquals("the launcher cancels the tapped notification", 0, shadowOf(notifications).size());
        assertEquals(alerted.getId(), AccountPreferences.get(app.getDatabase(),
                app.getComponents().platforms.getCurrentPlatform().getPreferencesKey()).getLastAccountId());
    }
}
