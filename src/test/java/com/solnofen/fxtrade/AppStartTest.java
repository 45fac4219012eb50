/*
 * Checks the app's start path under Robolectric. It confirms the manifest's application is
 * MainApplication.instance, then sets up the launcher and expects it to start the platform select
 * screen and finish. That screen, built from the launcher's intent, must first open the remote
 * config loading screen for a result.
 */
package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solnofen.fxtrade.login.LauncherTarget;
import com.solnofen.fxtrade.login.PlatformSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;


/**
 * J1: the manifest's application starts; its launcher checks for an update (none) and routes to the
 * sign-in screen, which first opens the remote config fetch screen (never fetched for this build).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherChecksForUpdateAndTheSignInScreenOpensTheRemoteConfigFetch() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.instance);

        LauncherTarget launcher = Robolectric.buildActivity(LauncherTarget.class).setup().get();
        // The next activity may not be started during setup, so this polls until one is, failing
        // after 15 seconds.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PlatformSelectActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Building from the launcher's intent keeps any extras it set for this screen.
        ActivityController<PlatformSelectActivity> select = Robolectric.buildActivity(PlatformSelectActivity.class, signIn).setup();
        ShadowActivity.IntentForResult fetch = shadowOf(select.get()).getNextStartedActivityForResult();
        assertEquals(FirebaseConfigLoadingActivity.class.getName(), fetch.intent.getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Each pass runs the main looper's queued tasks, then sleeps 20 ms so work on other
        // threads can post back. After the loop a last idle and check let a result posted right at
        // the deadline still count.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
