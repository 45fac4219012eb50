package com.solnofen.monitoring;

import static org.junit.Assert.assertEquals;

import io.sentry.Sentry;
import io.sentry.protocol.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserData;

/** The monitoring set up as the app starts, with the signed-in user given right away. */
@RunWith(RobolectricTestRunner.class)
public class SentryConfigurationTest {

    @After
    public void tearDown() {
        Sentry.close();
    }

    @Test
    public void aUserSetRightAfterTheStartIsOnTheStartedSdksScope() throws Exception {
        SentryConfiguration monitoring = new SentryConfiguration(RuntimeEnvironment.getApplication());
        monitoring.setUser(new UserData("42", "trader@example.com", "trader", 1));
        AtomicReference<User> user = new AtomicReference<>();
        long deadline = System.currentTimeMillis() + 10_000;
        while (user.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            Sentry.configureScope(scope -> user.set(scope.getUser()));
        }
        assertEquals("42", user.get() == null ? null : user.get().getId());
    }
}
