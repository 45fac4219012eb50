/*
 * Gives Mixpanel an identity and common event properties built from a SHA-256 hash of the username
 * rather than the name itself. setupTracker identifies both events and the people profile and
 * registers super properties. trackAlias registers the hashed name as an alias and flushes at
 * once. The string constants are shared property names and values.
 */
package com.solnofen.fxtrade.login.lib.common;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.solnofen.logging.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackerConfig {
    public static final String RECEIVE_EMAILS = "Receive Emails";
    public static final String PRICE = "Price";
    public static final String DURATION = "Duration";
    public static final String UNITS = "Units";
    public static final String PIPS = "PIPs";
    public static final String SHORT = "short";
    public static final String LONG = "long";
    public static final String OFF = "off";
    public static final String ON = "on";

    /**
     * An empty username passes through unhashed; any other is replaced by its hash, and that same
     * value feeds both identify calls and the Username super property.
     */
    public static void setupTracker(MixpanelAPI tracker, String username, String platform, String app_version) {
        if (!"".equals(username)) {
            username = hashString(username);
        }
        tracker.identify(username);
        MixpanelAPI.People people = tracker.getPeople();
        people.identify(username);

        JSONObject super_properties = new JSONObject();
        try {
            super_properties.put("Trade Platform", platform);
            super_properties.put("Client Type", "Android");
            super_properties.put("Username",username);
            super_properties.put("App Release",app_version);
            // Mixpanel attaches super properties to every later event from this instance.
            tracker.registerSuperProperties(super_properties);
        } catch (JSONException e) {
            Log.e("Properties", "error setting up super properties", e);
        }
    }

    public static void trackAlias(MixpanelAPI tracker, String username) {
        username = hashString(username);
        // The alias is the same hash that setupTracker uses for a non-empty username; flush sends
        // it without waiting for the next batch.
        tracker.alias(username,null);
        tracker.flush();
    }


    // SHA-256 hex digest of the input; empty if the algorithm is unavailable
    private static String hashString(String input) {
        String hashCode = "";

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // getBytes uses the platform default charset.
            byte[] byteData = digest.digest(input.getBytes());
            hashCode = bin2hex(byteData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashCode;
    }

    // Zero-padded lowercase hex encoding of the bytes
    private static String bin2hex(byte[] data) {
        // SHA-256 yields 32 bytes, so the format becomes %064x and a digest with leading zero
        // bytes still gives 64 characters; signum 1 keeps the BigInteger non-negative.
        return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
    }


}
