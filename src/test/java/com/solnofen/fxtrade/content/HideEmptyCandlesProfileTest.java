package com.solnofen.fxtrade.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.SettingsFragment;
import com.solnofen.fxtrade.TabDefinition;
import com.solnofen.fxtrade.sdk.ServerCalls;
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J15 from the start: "Hide empty candles" changed on the settings tab goes to the user's settings
 * profile on the stand-in server, and after a restart in which the device's own copy is gone the
 * app reads it back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HideEmptyCandlesProfileTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    /** The app's settings profile once it has read the server's document. */
    private static void waitForProfile(MainApplication app) throws Exception {
        ServerCalls.waitUntil(() -> app.userSettings.getProfile() != null
                && app.userSettings.getProfile().getDocument().getRevisionId() != null, 15000);
    }

    @Test
    public void hideEmptyCandlesIsReadBackFromTheServerAfterARestart() throws Exception {
        PhoneImageViewActivity screen = ServerCalls.platformScreen(standIn.server);
        MainApplication app = MainApplication.instance;
        waitForProfile(app);
        assertTrue(app.userSettings.getHideEmptyCandles().getValue());
        screen.viewPager.setCurrentItem(TabDefinition.SETTINGS.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) screen.pagerAdapter.getCurrentFragment();
        settings.findPreference(settings.getString(R.string.hide_empty_candles_key)).performClick();
        ServerCalls.waitUntil(() -> {
            try {
                UserProfile kept = ServerCalls.awaitFacade(cb -> app.getActiveClient().getUserProfile("settings", cb));
                return !kept.getRootNode().at("/global/hideEmptyCandles").asBoolean(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15000);

        // Restart without the device's copy: the settings the sign-in makes anew (createSettings).
        app.getPreferences().edit().remove(app.getString(R.string.pref_key_hide_empty_candles)).commit();
        app.createSettings();
        assertTrue(app.userSettings.getHideEmptyCandles().getValue());
        waitForProfile(app);
        assertFalse(app.userSettings.getHideEmptyCandles().getValue());
    }
}
