/*
 * Drives the system's connectivity signals by hand through Robolectric's shadow
 * ConnectivityManager. One test sets the active network info, sends the broadcast and then calls
 * every registered network callback directly. The other counts the registered callbacks before and
 * after the screen is destroyed.
 */
package com.solnofen.fxtrade.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.PhoneImageViewActivity;
import com.solnofen.fxtrade.sdk.ServerCalls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone platform screen hears the network as the system tells it: a lost connection (the
 * connectivity broadcast) is told in a message, and the network's loss and return (the connectivity
 * manager's callbacks) reach the screen's connection state, and a closed screen no longer hears them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangesTest {

    @Rule
    public final ServerCalls.StandIn standIn = new ServerCalls.StandIn();

    @Test
    public void aLostConnectionIsToldAndTheNetworkStateFollowsTheSystem() throws Exception {
        PhoneImageViewActivity phone = ServerCalls.platformScreen(standIn.server);
        ConnectivityManager connectivity = phone.getSystemService(ConnectivityManager.class);

        // The disconnected Wi-Fi info is set before the broadcast, so whatever reads the active
        // network while handling it sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        phone.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast and shows its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Price connection lost", ShadowToast.getTextOfLatestToast());

        Network network = ShadowNetwork.newInstance(1);
        // Every registered callback, the app's and the screen's, gets the same network. No idle
        // follows, so the screen's state must change during the call itself.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertFalse(phone.editChartActive);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertTrue(phone.editChartActive);
    }

    @Test
    public void aClosedScreenNoLongerHearsTheNetwork() throws Exception {
        Intent main = ServerCalls.signedIn(standIn.server, "demo", "demo1234");
        ServerCalls.waitUntil(() -> MainApplication.instance.getActiveAccount() != null, 15000);
        // The screen is built from the signed-in intent only after the active account is set.
        ActivityController<PhoneImageViewActivity> screen = Robolectric.buildActivity(PhoneImageViewActivity.class, main).setup();
        ConnectivityManager connectivity = screen.get().getSystemService(ConnectivityManager.class);
        // The system's callbacks of the whole app: the screen's own, and the app's.
        int open = shadowOf(connectivity).getNetworkCallbacks().size();

        // Running the lifecycle down to destroy must unregister the screen's callback and leave
        // the app's in place.
        screen.pause().stop().destroy();
        assertEquals(open - 1, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
