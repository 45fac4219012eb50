package com.solnofen.fxtrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.core.model.TradingAccount;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.TradingServer;
import stubs.signin.HostedSignIn;
import unnamed.BuildInfo;
import unnamed.Preferences;

/**
 * J2: sign-in from the sign-in screen of the manifest's application, through the hosted sign-in
 * stand-in, with a practice account registered on the stand-in trading server, to the platform screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static TradingServer server;

    @BeforeClass
    public static void startServer() {
        server = TradingServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aRegisteredUserSignsInAndReachesThePlatformScreenWithItsAccount() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        prepare();
        register("newtrader", "secret99");
        PlatformSelectActivity signIn = Robolectric.buildActivity(PlatformSelectActivity.class).setup().get();

        tapLogin(signIn);
        assertTrue(HostedSignIn.complete("newtrader", "secret99"));
        // The hosted sign-in page (Auth0's activity) was started first; then the platform screen.
        Intent[] main = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(signIn).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(PhoneImageViewActivity.class.getName())) {
                main[0] = next;
            }
            return main[0] != null;
        });
        assertTrue(signIn.tokenManager.isValid());
        TradingAccount active = signIn.userViewModel.getActiveAccount();
        assertNotNull(active);
        assertTrue(app.userViewModel.getUser().getAccounts().contains(active));
    }

    @Test
    public void anEmptyUserNameIsRefused() throws Exception {
        prepare();
        PlatformSelectActivity signIn = Robolectric.buildActivity(PlatformSelectActivity.class).setup().get();

        tapLogin(signIn);
        assertTrue(HostedSignIn.complete("", "secret99"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(signIn.isFinishing());
        assertEquals(PlatformSelectActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertFalse(signIn.tokenManager.isValid());
        assertNull(signIn.userViewModel.getActiveAccount());
    }

    /** The app's endpoint setting points sign-in at the stand-in; the remote config is current; a browser. */
    private static void prepare() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("endpoints-legacy.txt", 0)) {
            out.write(("practice=" + server.baseUrl() + "\ntrade=" + server.baseUrl() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream out = app.openFileOutput("endpoints.txt", 0)) {
            out.write(("practice=" + server.baseUrl() + "\ntrade=" + server.baseUrl() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // What the manifest's androidx.startup provider does at process start (the card payment client needs it).
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer.class);
        Preferences.put("FRCLastFetchBuildNumber", BuildInfo.getBuildNumber());
        Preferences.put("FRCLastFetchedAt", String.valueOf(System.currentTimeMillis()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
    }

    /** A new user on the stand-in server, through its registration page (practice accounts). */
    private static void register(String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/register/mobile").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")
                + "&email=" + URLEncoder.encode(username + "@example.com", "UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Agrees to the privacy policy, then taps the sign-in screen's log in button. */
    private static void tapLogin(PlatformSelectActivity activity) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.findViewById(R.id.login_button);
        assertNotNull(login);
        login.performClick();
        waitFor(HostedSignIn::isPending);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
