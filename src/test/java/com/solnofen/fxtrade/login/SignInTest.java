/*
 * Each test gets its own server through the StandIn rule and reaches a screen through the
 * ServerCalls helpers. It then checks the session held by the MainApplication singleton against
 * the screen's views. Results that arrive later are awaited with waitUntil for up to 15000 ms, or
 * by idling the main looper.
 */
package com.solnofen.fxtrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.NavigationOverflowFragment;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.TabletImageViewActivity;
import com.solnofen.fxtrade.core.model.TradingAccount;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.RoundingMode;

import stubs.signin.HostedSignIn;
import unnamed.Platform;

/**
 * J2 (and J1's route to the platform screen): from the sign-in screen of the manifest's application,
 * through the hosted sign-in stand-in, a practice user registered on the stand-in trading server
 * reaches the phone platform screen, which shows that user's active account; an empty user name is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void aRegisteredUserSignsInAndReachesThePlatformScreenWithItsAccount() throws Exception {
        // This overload takes only the server; the later test's call also names the user, canada.
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;

        assertTrue(app.getApplicationComponent().tokenManager().isValid());
        FxAccount active = app.getActiveAccount();
        boolean ofTheUser = false;
        for (TradingAccount account : app.userViewModel.getUser().getAccounts()) {
            // The OR keeps a match once one is found. A user with no accounts leaves it false, and
            // the failure message is then the active account id.
            ofTheUser |= account.getId().equals(active.accountId());
        }
        assertTrue(active.accountId(), ofTheUser);

        // The account header of the platform screen: the account's name and currency, and its value.
        TextView name = phone.findViewById(R.id.account_name_text);
        String expected = phone.getString(R.string.header_account_name_format, active.accountName(), active.accountCurrency());
        // The header is filled after the account loads, so its text is polled rather than read
        // once.
        ServerCalls.waitUntil(() -> expected.contentEquals(name.getText()), 15000);
        TextView value = phone.findViewById(R.id.account_name_value);
        // The value is the NAV cut down, not rounded, to two decimals in plain form: 1234.5678
        // shows as 1234.56, and 1000 as 1000.00.
        assertEquals(active.getNav().setScale(2, RoundingMode.DOWN).toPlainString(), value.getText().toString());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheSignInReachesTheTabletPlatformScreenWithItsAccount() throws Exception {
        Intent main = ServerCalls.signedIn(standIn.server, "canada", "canada1234");
        assertEquals(TabletImageViewActivity.class.getName(), main.getComponent().getClassName());
        // The tablet screen is built only once the active account is set, so it has an account to
        // show.
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        TabletImageViewActivity tablet = Robolectric.buildActivity(TabletImageViewActivity.class, main).setup().get();

        FxAccount active = MainApplication.instance.getActiveAccount();
        TextView name = tablet.findViewById(R.id.account_name_text);
        String expected = tablet.getString(R.string.header_account_name_format, active.accountName(), active.accountCurrency());
        ServerCalls.waitUntil(() -> expected.contentEquals(name.getText()), 15000);
    }

    @Test
    public void aLiveUserOpenedOnItsPracticeAccountStaysInItsEnvironment() throws Exception {
        ServerCalls.platformScreen(standIn.server, "canada", "canada1234");
        MainApplication app = MainApplication.instance;
        // The user starts in trade mode on its live account, and the wait below expects the app to
        // leave it.
        assertTrue(app.isTradeMode());
        Platform live = app.getComponents().platforms.getCurrentPlatform();
        String practice = null;
        for (TradingAccount account : app.userViewModel.getUser().getAccounts()) {
            // If there are several practice accounts, the last one wins; with none, practice stays
            // null and so does the extra.
            if (!account.isLive()) {
                practice = account.getId();
            }
        }

        // As a notification on the practice account opens the app: the launcher with the account's id.
        Robolectric.buildActivity(LauncherTarget.class,
                new Intent(app, LauncherTarget.class).putExtra(LauncherTarget.ACCOUNT_ID, practice)).setup();
        ServerCalls.waitUntil(() -> !app.isTradeMode(), 15000);
        Platform now = app.getComponents().platforms.getCurrentPlatform();
        assertTrue(now.isPractice());
        // Only the mode changes: the practice platform keeps the live one's environment name.
        assertEquals(live.getEnvironmentName(), now.getEnvironmentName());
    }

    @Test
    public void logOutFromTheMoreMenuEndsTheSessionAndOpensTheSignInScreen() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;
        // Activities started during sign-in are cleared, so the next one read is the one that
        // logout starts.
        shadowOf(app).clearNextStartedActivities();

        phone.viewPager.setCurrentItem(TabDefinition.MORE_BUTTON.ordinal());
        // Idling lets the pager make the More page's fragment before it is fetched as the current
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationOverflowFragment) phone.pagerAdapter.getCurrentFragment()).onMenuItemSelected(R.id.logout);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PlatformSelectActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task before the sign-in screen starts, so the
        // platform screen is not left beneath it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout must drop the account, the user and the client.
        assertNull(app.getActiveAccount());
        assertNull(app.userViewModel.getUser());
        assertNull(app.getPrimaryClient());
    }

    @Test
    public void anEmptyUserNameIsRefused() throws Exception {
        PlatformSelectActivity signIn = ServerCalls.hostedSignIn(standIn.server);

        assertTrue(HostedSignIn.complete("", "secret99"));
        shadowOf(Looper.getMainLooper()).idle();

        // The refused sign-in finishes this screen and starts a new sign-in screen, with no token
        // and no account set anywhere.
        assertTrue(signIn.isFinishing());
        assertEquals(PlatformSelectActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertFalse(signIn.tokenManager.isValid());
        assertNull(signIn.userViewModel.getActiveAccount());
        assertNull(MainApplication.instance.getActiveAccount());
    }
}
