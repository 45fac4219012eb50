package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J4 from the start: signed in through the app, on the phone platform screen's "New order" tab
 * (the ticket the platform screen opens) a person picks EUR/GBP from the watchlist; a ticket with
 * its units left empty is refused with the ticket's own message on the units field, and no
 * confirmation is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTabTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The platform screen with its "New order" tab selected and EUR/GBP picked: the ticket's view. */
    private static OpenTradeFragment ticketOnEurGbp(PhoneImageViewActivity phone) throws Exception {
        TabLayout tabs = phone.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("New order".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // The tab's ticket, once its scroller lists the watchlist's instruments.
        OpenTradeFragment[] found = new OpenTradeFragment[1];
        ServerCalls.waitUntil(() -> {
            for (Fragment f : phone.getSupportFragmentManager().getFragments()) {
                if (f instanceof OpenTradeFragment && f.getView() != null
                        && tap(f.getView().findViewById(R.id.instrument_scroller_container), "EUR/GBP")) {
                    found[0] = (OpenTradeFragment) f;
                    return true;
                }
            }
            return false;
        }, 15000);
        OpenTradeFragment ticket = found[0];
        OpenTradeFragment shown = ticket;
        ServerCalls.waitUntil(() -> shown.getCurrentQuotePrice() != null && "EUR/GBP".equals(shown.getCurrentQuotePrice().getInstrumentName().replace('_', '/')), 15000);
        return ticket;
    }

    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aTicketWithUnitsLeftEmptyIsRefusedWithItsMessage() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        OpenTradeFragment ticket = ticketOnEurGbp(phone);
        EditText units = ticket.requireView().findViewById(R.id.units_edit_text);
        units.setText("");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ticket.requireView().findViewById(R.id.submit_trade_button).performClick();

        assertEquals(phone.getString(R.string.units_must_be_greater_than_0), String.valueOf(units.getError()));
        assertSame("no confirmation asked", before, ShadowAlertDialog.getLatestAlertDialog());
    }
}
