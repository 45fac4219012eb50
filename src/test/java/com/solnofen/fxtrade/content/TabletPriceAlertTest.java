/*
 * Runs the tablet price-alert flow under Robolectric on a large landscape configuration, against
 * the server the StandIn rule supplies. The test signs in and waits for an active account, then
 * builds the tablet activity and opens the alerts list from its button. From the list's above
 * button it opens the editor, waits for the editor's price field to be prefilled, types a price
 * and submits it. Finally it waits until the list holds one alert and the editor has been removed,
 * and checks that the list is still the visible fragment in the detail container.
 */
package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solnofen.fxtrade.CreateOrModifyPAFrag;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PriceAlertsFragment;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * J9 on the tablet (PriceAlertsScreenTest opens the phone's screen before each case): the More options
 * drawer's Price alerts opens the list in the deck, its editor sends an alert and goes back to the list,
 * which shows the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class TabletPriceAlertTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h720dp-land")
    public void anAlertSavedOnTheTabletIsListedInTheDeck() throws Exception {
        Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        TabletImageViewActivity screen = Robolectric.buildActivity(TabletImageViewActivity.class, main).setup().get();
        screen.findViewById(R.id.button_price_alerts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PriceAlertsFragment alerts = screen.getPriceAlertsFragment();

        alerts.aboveButton.performClick();
        CreateOrModifyPAFrag editor = alerts.alertFragment;
        // Each poll advances the main looper by 100 ms so posted work can run. The wait ends only
        // once the editor is resumed and its price field is non-empty, so the text typed next
        // replaces that prefill instead of being overwritten by it.
        ServerCalls.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return editor.isResumed() && editor.priceInput.length() > 0;
        }, 30000);
        editor.priceInput.setText("1.2345");
        editor.priceRow.performClick();

        // Both conditions are required: one alert in the list and the editor no longer added,
        // which is the point where the flow has returned to the list.
        ServerCalls.waitUntil(() -> alerts.alerts.size() == 1 && !editor.isAdded(), 15000);
        assertSame(alerts, screen.getSupportFragmentManager().findFragmentById(R.id.trade_detail_container));
        assertFalse(alerts.isHidden());
    }
}
