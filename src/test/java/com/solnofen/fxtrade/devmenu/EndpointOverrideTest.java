/*
 * Checks EndpointOverride's file handling on Robolectric's application context. Writing a second
 * legacy override replaces the first, so only the second's key can be read through
 * LegacyEndpoints. Removing the override leaves no override behind.
 */
package com.solnofen.fxtrade.devmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solnofen.fxtrade.EndpointOverride;
import com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndpointOverrideTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anOverrideReplacesTheEarlierFileAndRemovalDropsTheLegacyOne() {
        EndpointOverride.createLegacyOverride(context, "practice", "http://127.0.0.1:1");
        EndpointOverride.createLegacyOverride(context, "trade", "http://127.0.0.1:2");
        // Properties.get returns null for an absent key. The practice entry from the first call is
        // therefore gone rather than merged with the trade one.
        assertNull(LegacyEndpoints.getEndpoints(context).get("practice"));
        assertEquals("http://127.0.0.1:2", LegacyEndpoints.getEndpoints(context).getProperty("trade"));

        EndpointOverride.removeOverride(context);
        assertFalse(EndpointOverride.overrideExists(context));
    }
}
