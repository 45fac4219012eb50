package com.solnofen.fxtrade.appreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewManager;
import com.solnofen.fxtrade.OpenTradeFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J20 from the start: on the phone platform screen's "New order" tab a person places market orders and
 * closes each "submitted" dialog with OK; closing the third one brings the rate-the-app prompt. "Rate the
 * app" asks the in-app review for its flow; after "No thanks" no prompt comes again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReviewViewModelTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** Places a market order of 1000 EUR/USD on the New order tab and closes its submitted dialog with OK. */
    private static void orderAndCloseItsDialog(PhoneImageViewActivity phone) throws Exception {
        // contentEquals compares against the tab's CharSequence text directly, and the loop does
        // not stop at a match, so every tab with that title gets selected in turn.
        TabLayout tabs = phone.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("New order".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // One-element array, so the polling lambda, which may only capture effectively final
        // locals, can hand the found fragment back out.
        OpenTradeFragment[] ticket = new OpenTradeFragment[1];
        ServerCalls.waitUntil(() -> {
            for (Fragment f : phone.getSupportFragmentManager().getFragments()) {
                // EUR/USD is tapped again on every poll, and the lambda returns at the first
                // fragment where the tap succeeds. If that fragment's quote is still null, the
                // poll answers false and the whole search repeats.
                if (f instanceof OpenTradeFragment && f.getView() != null
                        && tap(f.getView().findViewById(R.id.instrument_scroller_container), "EUR/USD")) {
                    ticket[0] = (OpenTradeFragment) f;
                    return ((OpenTradeFragment) f).getCurrentQuotePrice() != null;
                }
            }
            return false;
        }, 15000);
        ((EditText) ticket[0].requireView().findViewById(R.id.units_edit_text)).setText("1000");
        ticket[0].requireView().findViewById(R.id.submit_trade_button).performClick();
        // The latest AlertDialog after submitting is answered with its positive button before the
        // submitted dialog is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The ticket's "submitted" dialog, shown by the platform screen under its tag.
        Dialog[] submitted = new Dialog[1];
        ServerCalls.waitUntil(() -> {
            Fragment f = phone.getSupportFragmentManager().findFragmentByTag("TradeSubmittedDialog");
            // Either the fragment or its dialog may not exist yet, so both nulls count as not
            // shown and the poll repeats.
            submitted[0] = f == null ? null : ((DialogFragment) f).getDialog();
            return submitted[0] != null && submitted[0].isShowing();
        }, 15000);
        ((AlertDialog) submitted[0]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click, so a prompt it raises is already the latest dialog
        // when the caller looks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree. performClick returns true only when a click listener
     * ran, so a matching label with no listener lets the search go on.
     */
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

    private static String titleOf(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null", so the comparisons never throw.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void theThirdClosedOrderDialogBringsThePromptAndRateAsksForTheReview() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        orderAndCloseItsDialog(phone);
        orderAndCloseItsDialog(phone);
        assertNotEquals("Enjoying the app?", titleOf(ShadowAlertDialog.getLatestAlertDialog()));
        orderAndCloseItsDialog(phone);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", titleOf(prompt));
        // Read before the click, so the wait checks for exactly one new launch of the review flow.
        int launched = ReviewManager.getLaunchCount();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServerCalls.waitUntil(() -> ReviewManager.getLaunchCount() == launched + 1, 15000);
    }

    @Test
    public void afterNoThanksLaterOrdersBringNoPrompt() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        for (int i = 0; i < 3; i++) {
            orderAndCloseItsDialog(phone);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app?", titleOf(prompt));
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        orderAndCloseItsDialog(phone);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Fails only if a different dialog from the dismissed prompt is now the latest and it
        // carries the prompt title; the old prompt still being the latest passes.
        assertFalse("no new prompt", latest != prompt && titleOf(latest).equals("Enjoying the app?"));
    }
}
