package com.solnofen.fxtrade.funding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.NavigationOverflowFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.ReactFragment;
import com.solnofen.fxtrade.config.PlatformFeatureConfig;
import com.solnofen.fxtrade.config.PlatformType;
import com.solnofen.fxtrade.payment.DepositFragment;
import com.solnofen.fxtrade.sdk.ServerCalls;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.RemoteFeatureConfigRepository;

/**
 * Funding from the phone platform screen (J14, J19, J21): the More tab's transfer row opens the web
 * funding page's dialog, or the React Native transfer screen once showRNTransferFunds is on; a React
 * screen's withdraw action does the same; a Canadian user's deposit row opens the in-app deposit
 * for the live account the user may fund.
 */
@RunWith(RobolectricTestRunner.class)
public class FundingFromTheMoreMenuTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    private static NavigationOverflowFragment moreTab(PhoneImageViewActivity phone) throws Exception {
        // The tab is looked up by the More label string from the core.model resources, not from
        // the app's R.
        int more = phone.pagerAdapter.findTabDefinitionIndex(com.solnofen.fxtrade.core.model.R.string.more_button);
        phone.tabLayout.getTabAt(more).select();
        // Both the fragment and its view must exist, since tapRow calls requireView() and would
        // throw before the view is created.
        ServerCalls.waitUntil(() -> phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button) != null
                && phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button).getView() != null, 15000);
        return (NavigationOverflowFragment) phone.pagerAdapter.getFragmentForTab(com.solnofen.fxtrade.core.model.R.string.more_button);
    }

    /** Taps the More list's row of this menu item. */
    private static void tapRow(NavigationOverflowFragment more, int itemId) {
        ListView list = more.requireView().findViewById(R.id.more_list);
        ListAdapter adapter = list.getAdapter();
        // The loop does not stop at a match, so every row with that id is clicked. If no row
        // matches, nothing is clicked and the caller's assertions fail instead.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                // adapter.getView(i, null, list) builds a fresh row view for the click instead of
                // reusing an on-screen child.
                list.performItemClick(adapter.getView(i, null, list), i, itemId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogTitle() {
        // String.valueOf turns the CharSequence title into a String so it compares with the
        // resource string by content.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void transferAndWithdrawOpenTheWebPageDialogOrTheReactScreenByTheirFlags() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        String webDialog = phone.getString(com.solnofen.fxtrade.core.model.R.string.funding_web_browser_dialog_title);

        tapRow(moreTab(phone), R.id.fund_transfers);
        assertEquals(webDialog, latestDialogTitle());
        // Closes the transfer dialog before the withdraw action raises its own, so the next latest
        // dialog is the withdraw one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Sends the withdraw action the way a React screen would, with the flag still off, so it
        // is expected to show the same web-page dialog.
        ServerCalls.reactNativeAction(phone, "NATIVE_WITHDRAW_ACCOUNT_FUNDS");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog withdraw = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(withdraw.isShowing());
        assertEquals(webDialog, latestDialogTitle());
        withdraw.dismiss();

        // As the developer menu turns a flag on: the transfer row now opens the React Native screen.
        ((RemoteFeatureConfigRepository) phone.settingsStore).setOverride("showRNTransferFunds", new PlatformFeatureConfig(
                Arrays.asList(PlatformType.PRACTICE, PlatformType.TRADE), Collections.emptyList(), Collections.emptyList(), 0));
        // Tapped again after the override, with the same row as before; only the flag has changed.
        tapRow(moreTab(phone), R.id.fund_transfers);
        Fragment funding = phone.getSupportFragmentManager().findFragmentByTag("FundingComponent");
        // The message prints whatever fragment was found, or null, when the check fails.
        assertTrue(String.valueOf(funding), funding instanceof ReactFragment && funding.isVisible());
        assertEquals("Transfer", ((ReactFragment) funding).getComponentName());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theReactTransferScreenIsPaddedByTheSheetsHeight() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        ((RemoteFeatureConfigRepository) phone.settingsStore).setOverride("showRNTransferFunds", new PlatformFeatureConfig(
                Arrays.asList(PlatformType.PRACTICE, PlatformType.TRADE), Collections.emptyList(), Collections.emptyList(), 0));
        tapRow(moreTab(phone), R.id.fund_transfers);
        // getDimension returns pixels as a float, and the (int) cast truncates it; bottomPadding
        // must equal that exact int.
        ReactFragment funding = (ReactFragment) phone.getSupportFragmentManager().findFragmentByTag("FundingComponent");
        // The sheet's maximum height (480dp) in pixels, 960 at xhdpi.
        assertEquals((int) phone.getResources().getDimension(R.dimen.sheet_max_height),
                funding.getReactRootView().getAppProperties().getInt("bottomPadding"));
    }

    @Test
    public void theDepositRowOpensTheDepositOfAFundableLiveAccount() throws Exception {
        // Signs in with a different user, from whom the deposit row is expected to open the in-app
        // deposit.
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server, "canada", "canada1234");
        NavigationOverflowFragment more = moreTab(phone);
        tapRow(more, R.id.fund_deposits);
        // The deposit screen is looked up in the More fragment's child manager, in its drawer
        // container, not in the activity's manager.
        Fragment shown = more.getChildFragmentManager().findFragmentById(R.id.drawer_container);
        assertTrue(String.valueOf(shown), shown instanceof DepositFragment);
    }
}
