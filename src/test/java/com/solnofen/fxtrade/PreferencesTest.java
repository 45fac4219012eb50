package com.solnofen.fxtrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private SharedPreferences store() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("prefs-test", Context.MODE_PRIVATE);
    }

    @Test
    public void platformChoiceAndSignInAreKeptPerPlatformAcrossRestarts() {
        new Preferences(store()).setSelectedPlatform(Preferences.Platform.TRADE)
                .setSavedUsername("bob").setActiveAccount("101").apply();

        Preferences reopened = new Preferences(store());
        assertTrue(reopened.isTradePlatform());
        assertEquals("bob", reopened.getSavedUsername());
        assertEquals("101", reopened.getActiveAccount());

        reopened.setSelectedPlatform(Preferences.Platform.PRACTICE);
        assertEquals("", reopened.getSavedUsername());
        assertEquals("", reopened.getActiveAccount());
    }
}
