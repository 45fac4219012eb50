package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnofen.fxtrade.CreateOrModifyPAFrag;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.PriceAlertsFragment;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.PriceSignal;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.SmaPriceSignal;

/**
 * J9 from the start: signed in, the platform screen's More tab opens the price alerts screen; its
 * "price alert" button opens the editor, where a price typed and the price row tapped sends the
 * alert; the list's edit and delete actions change and remove alerts on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceAlertsScreenTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();
    private PriceAlertsFragment alerts;

    @Before
    public void openAlertsFromTheMoreTab() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        ServerCalls.moreMenuItem(screen, R.id.price_alerts);
        alerts = screen.getPriceAlertsFragment();
    }

    /** The editor the alerts screen opened, once its instrument's quote is shown and the price prefilled. */
    private CreateOrModifyPAFrag editor() throws Exception {
        CreateOrModifyPAFrag editor = alerts.alertFragment;
        ServerCalls.waitUntil(() -> editor.isResumed() && editor.priceText.length() > 0, 30000);
        // The quote's price is written into the field on the next layout pass: let the screen lay out and draw
        // (the paused test looper runs frames only as its clock moves).
        ServerCalls.waitUntil(() -> {
            editor.requireView().requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return editor.priceInput.length() > 0;
        }, 30000);
        return editor;
    }

    /** Types the price and taps the price row, as a person sends the alert. */
    private void send(CreateOrModifyPAFrag editor, String price) {
        editor.priceInput.setText(price);
        editor.priceRow.performClick();
    }

    private List<BigDecimal> listedLevels() {
        List<BigDecimal> levels = new ArrayList<>();
        for (ApiResponse alert : alerts.alerts) {
            levels.add(((PriceSignal) alert).getLevels().get(PriceSignal.defaultKey).stripTrailingZeros());
        }
        levels.sort(null);
        return levels;
    }

    private void waitForLevels(String... expected) throws Exception {
        List<BigDecimal> want = new ArrayList<>();
        for (String e : expected) {
            want.add(new BigDecimal(e).stripTrailingZeros());
        }
        try {
            ServerCalls.waitUntil(() -> listedLevels().equals(want), 15000);
        } catch (AssertionError e) {
            throw new AssertionError("listed " + listedLevels() + ", last message " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    @Test
    public void twoAlertsAreCreatedEditedAndDeleted() throws Exception {
        alerts.aboveButton.performClick();
        send(editor(), "1.2345");
        waitForLevels("1.2345");
        alerts.aboveButton.performClick();
        send(editor(), "1.3456");
        waitForLevels("1.2345", "1.3456");

        // The list is sorted by id: the first alert is edited to a new price.
        alerts.itemListener.onEdit(0);
        CreateOrModifyPAFrag modify = editor();
        assertTrue(modify.modifying);
        assertEquals("1.2345", modify.priceInput.getText().toString());
        send(modify, "1.1111");
        waitForLevels("1.1111", "1.3456");

        // An edit sends the alert anew (the old one deleted), so the list, sorted by id, now ends with it.
        alerts.itemListener.onDelete(0);
        waitForLevels("1.1111");
        alerts.itemListener.onDelete(0);
        waitForLevels();
        assertEquals(alerts.getString(com.solnofen.fxtrade.core.model.R.string.x_price_signal_deleted, ""),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anSmaSignalIsCreatedAndListed() throws Exception {
        // The SMA button's editor, on EUR/USD with its period and timeframe as they open (14, daily).
        alerts.belowButton.performClick();
        CreateOrModifyPAFrag editor = alerts.alertFragment;
        ServerCalls.waitUntil(editor::isResumed, 30000);
        editor.symbolsScroll.setSelectedSymbol("EUR/USD");
        editor.priceRow.performClick();

        ServerCalls.waitUntil(() -> alerts.alerts.size() == 1, 15000);
        SmaPriceSignal sma = (SmaPriceSignal) alerts.alerts.get(0);
        assertEquals("EUR/USD", sma.getInstrument());
        assertEquals(14, sma.getPeriod());
        assertEquals(com.solnofen.fxtrade.sdk.Granularity.D, sma.getTimeframe());
    }

    @Test
    public void anAlertWithAnEmptyPriceIsRefused() throws Exception {
        alerts.aboveButton.performClick();
        CreateOrModifyPAFrag editor = editor();
        send(editor, "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(editor.getString(com.solnofen.fxtrade.core.model.R.string.price_alert_validation_error),
                ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the account still has no alert.
        MainApplication app = MainApplication.instance;
        List<ApiResponse> held = ServerCalls.awaitFacade(cb -> app.getActiveClient().fetchTradeList("test", app.getActiveAccount().accountId(), cb));
        assertTrue(held.isEmpty());
    }
}
