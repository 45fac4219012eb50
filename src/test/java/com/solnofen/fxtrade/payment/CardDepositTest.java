package com.solnofen.fxtrade.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braintreepayments.api.DropInActivity;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.solnofen.fxtrade.FundingHeaderNavigator;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.login.LauncherTarget;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.function.Predicate;

/**
 * J14: a Canadian user funds the live account by card from the platform screen the sign-in opens,
 * as the accounts list asks for it (NATIVE_ADD_ACCOUNT_FUNDS) or the add-funds link from outside the app. The deposit screen refuses an empty or
 * zero amount, takes the amount and starts Drop-in (Braintree's card screens, where the card is picked or entered; its answer, a
 * card nonce, is handed back as that activity does); the confirmation sends it to the broker, whose
 * card gateway (the stand-in) declines until this test sets it to accept. Then the card scan, whose
 * licence the stand-in refuses. The funding header's card-details stage slides its card step.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDepositTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** Drop-in's card screens. */
    private static final Predicate<Intent> DROP_IN = i -> i.getComponent() != null && DropInActivity.class.getName().equals(i.getComponent().getClassName());

    @Test
    public void aDeclinedCardLeavesTheBalanceAndAnAcceptedOneFundsTheAccount() throws Exception {
        PhoneImageViewActivity platform = ServerCalls.platformScreen(standIn.server, "canada", "canada1234");
        FxAccount live = MainApplication.instance.getActiveAccount();
        BigDecimal before = balance(live.accountId());
        DepositFragment deposit = depositScreen(platform, live);

        // An empty or zero amount is refused: the "enter an amount" dialog, and no Drop-in.
        Button depositButton = deposit.getView().findViewById(R.id.fundingDepositButton);
        ServerCalls.waitUntil(depositButton::isEnabled, 15000);
        for (String refused : new String[] {"", "0"}) {
            ((EditText) deposit.getView().findViewById(R.id.depositAmount)).setText(refused);
            depositButton.performClick();
            assertTrue(refused, deposit.errorDialog.isShowing());
            deposit.errorDialog.cancel();
        }
        for (ShadowActivity.IntentForResult started; (started = shadowOf(platform).getNextStartedActivityForResult()) != null; ) {
            assertFalse(DROP_IN.test(started.intent));
        }

        assertEquals("Failed", payAndConfirm(platform, deposit, "nonce-1"));
        assertNotNull("the decline's message", platform.getSupportFragmentManager().findFragmentByTag("BraintreeResultDialogFragment"));
        assertEquals(0, before.compareTo(balance(live.accountId())));

        // Back to the amount (the confirmation's back button), the gateway now accepts.
        find(platform.getSupportFragmentManager(), ConfirmDepositFragment.class).getView().findViewById(R.id.cs_backButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        standIn.server.paymentGateway().setAccepting(true);
        assertEquals("Succeeded", payAndConfirm(platform, deposit, "nonce-2"));
        // The app's client may answer from its account cache for a while: the credit shows once it reads again.
        ServerCalls.waitUntil(() -> before.add(new BigDecimal(150)).compareTo(balanceNow(live.accountId())) == 0, 15000);
    }

    @Test
    public void theAddFundsLinkOpensTheDepositScreen() throws Exception {
        Intent main = ServerCalls.signedIn(standIn.server, "canada", "canada1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null
                && MainApplication.instance.getFundingPolicy().isFundable(MainApplication.instance.getActiveAccount().accountCurrency(), true), 15000);
        // The link from outside the app: the launcher's handler keeps it for the platform screen the launch opens next.
        Robolectric.buildActivity(LauncherTarget.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fxtrade://add-funds"))).setup();
        ServerCalls.waitUntil(() -> MainApplication.instance.getApplicationComponent().navigator().getDestination() != null, 15000);
        PhoneImageViewActivity platform = Robolectric.buildActivity(PhoneImageViewActivity.class, main).setup().get();
        ServerCalls.waitUntil(() -> find(platform.getSupportFragmentManager(), DepositFragment.class) != null, 15000);
    }

    @Test
    public void theCardDetailsStageSlidesTheHeadersCardStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_Light_Default);
        View header = activity.getLayoutInflater().inflate(R.layout.funding_header_navigator, null);
        new FundingHeaderNavigator(header, "canada").transitionToStage(FundingHeaderNavigator.FundingStages.CARD_DETAILS, R.drawable.methodicon_white);
        assertNotNull(header.findViewById(R.id.funding_enter_card_details_button).getAnimation());
    }

    private static BigDecimal balanceNow(String accountId) {
        try {
            return balance(accountId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aScannedCardIsRefusedWhileTheRecognizerHasNoLicence() throws Exception {
        PhoneImageViewActivity platform = ServerCalls.platformScreen(standIn.server, "canada", "canada1234");
        DeviceEventManagerModule.clearEmittedEvents();
        ServerCalls.reactNativeAction(platform, "SHOW_CARD_GALLERY"); // the card screen's "from a photo"
        ShadowActivity.IntentForResult gallery = startedForResult(platform, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));

        // The person picks a photo of a card.
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(platform.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(platform).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("There was an error in initialization of Recognizer: Licence file microblink_license_android.key refused",
                ShadowToast.getTextOfLatestToast());
        ReadableMap answer = null;
        for (DeviceEventManagerModule.Event e : DeviceEventManagerModule.getEmittedEvents()) {
            if ("CARD_SCAN_FINISHED".equals(((ReadableMap) e.data).getString("type"))) answer = (ReadableMap) e.data;
        }
        assertNotNull("the React Native card screen is told", answer);
        assertTrue(answer.getMap("payload").getString("errorMessage").contains("refused"));
    }

    /** The accounts list's add funds (NATIVE_ADD_ACCOUNT_FUNDS) for the live account: the deposit screen. */
    private static DepositFragment depositScreen(PhoneImageViewActivity platform, FxAccount live) throws Exception {
        // The funding service's card currencies, which the app fetches after sign-in.
        ServerCalls.waitUntil(() -> MainApplication.instance.getFundingPolicy().isFundable(live.accountCurrency(), true), 15000);
        ServerCalls.reactNativeAction(platform, "NATIVE_ADD_ACCOUNT_FUNDS");
        ServerCalls.waitUntil(() -> find(platform.getSupportFragmentManager(), DepositFragment.class) != null, 15000);
        return find(platform.getSupportFragmentManager(), DepositFragment.class);
    }

    /** The deposit screen's amount and its Deposit button: Drop-in started for a result. */
    private static ShadowActivity.IntentForResult startDropIn(FragmentActivity platform, DepositFragment deposit) throws Exception {
        Button depositButton = deposit.getView().findViewById(R.id.fundingDepositButton);
        ServerCalls.waitUntil(depositButton::isEnabled, 15000); // the payment client token arrived
        ((EditText) deposit.getView().findViewById(R.id.depositAmount)).setText("150");
        depositButton.performClick();
        return startedForResult(platform, DROP_IN);
    }

    /** The deposit screen's amount, its Deposit button, Drop-in's answer, the confirmation's submit: its result text. */
    private static String payAndConfirm(FragmentActivity platform, DepositFragment deposit, String nonce) throws Exception {
        ShadowActivity.IntentForResult dropIn = startDropIn(platform, deposit);

        ServerCalls.dropInAnswers(platform, dropIn.intent, nonce);
        ServerCalls.waitUntil(() -> find(platform.getSupportFragmentManager(), ConfirmDepositFragment.class) != null, 15000);

        ConfirmDepositFragment confirm = find(platform.getSupportFragmentManager(), ConfirmDepositFragment.class);
        confirm.getView().findViewById(R.id.cs_submitButton).performClick();
        ServerCalls.waitUntil(() -> ConfirmDepositFragment.getFundingState(confirm) != ConfirmDepositFragment.FundingState.DEPOSIT_NOT_PRESSED, 15000);
        return ((TextView) confirm.getView().findViewById(R.id.view_result_statusText)).getText().toString();
    }

    /** The activity the platform screen started for a result that matches (others, e.g. a permission request, are passed over). */
    private static ShadowActivity.IntentForResult startedForResult(Activity platform, Predicate<Intent> which) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        ServerCalls.waitUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(platform).getNextStartedActivityForResult();
            if (next != null && which.test(next.intent)) found[0] = next;
            return found[0] != null;
        }, 15000);
        return found[0];
    }

    private static BigDecimal balance(String accountId) throws Exception {
        return ServerCalls.<FxAccount>awaitFacade(cb -> MainApplication.instance.getActiveClient().fetchAccount(accountId, cb)).balance();
    }

    /** The fragment of this type on screen, in any tab's stack. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inChild = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inChild != null) return inChild;
        }
        return null;
    }
}
