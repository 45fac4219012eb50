/*
 * Keeps the device's push registration in step with the user's push-notification setting. An
 * activity calls onResume and onPause so this object watches user preferences while it is visible.
 * Switching the setting on checks Google Play Services and then registers with the push service in
 * a background task, and switching it off deregisters with the server. registerInBackground stores
 * the registration id in Preferences and sends it to the proprietary client once per account
 * version in use. disablePushNotifications and refreshPushNotificationRegistration read that
 * stored id back, so a change of the setting relies on onResume having set mActivity first.
 */
package com.solnofen.fxtrade.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solnofen.fxtrade.Preferences;
import com.solnofen.fxtrade.R;
import com.solnofen.fxtrade.TradeApplication;
import com.solnofen.fxtrade.Util;
import com.solnofen.fxtrade.login.FXTradeApplication;
import com.solnofen.fxtrade.proprietary.ProprietaryClient;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PushNotifications implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = PushNotifications.class.getCanonicalName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    
    Preferences mPreferences;
    FXTradeApplication mLoginApp;
    TradeApplication mTradeApp;
    /**
     * Set in onResume and used when the setting changes; it is not cleared in onPause, so it holds
     * the last resumed activity.
     */
    Activity mActivity;
    ProprietaryClient mProprietaryClient;

    public PushNotifications(TradeApplication tradeApp, FXTradeApplication loginApp, Preferences preferences) {
        mPreferences = preferences;
        mLoginApp = loginApp;
        mTradeApp = tradeApp;
        mProprietaryClient = mTradeApp.getProprietaryClient();
    }

    /**
     * The listener and the activity are set together, so preference changes reach
     * enablePushNotifications with the current activity.
     */
    public void onResume(Activity activity) {
        mTradeApp.getUserPreferences().registerOnSharedPreferenceChangeListener(this);
        mActivity = activity;
    }

    public void onPause(Activity activity) {
        mTradeApp.getUserPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (mTradeApp.getResources().getString(R.string.pref_key_push_notifications).equals(key)) {
            // A missing value counts as enabled.
            final boolean enablePushNotificatons = sharedPreferences.getBoolean(key, true);
            if (enablePushNotificatons) {
                enablePushNotifications(mActivity);
            } else {
                disablePushNotifications();
            }
        }
    }

    public void enablePushNotifications(final Activity activity) {
        // When Play Services is unavailable the app-wide flag is turned off; checkPlayServices has
        // already shown a dialog or toast.
        if (checkPlayServices(activity)) {
            registerInBackground(activity);
        } else {
            mTradeApp.setNotificationsEnabled(false);
        }
    }

    private void registerInBackground(final Context context) {
        // gcm.register blocks on the network, so it runs off the main thread; the returned String
        // is always null and unused.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params){
                try {
                    Set<FxAccount.Version> versions = Util.getAccountVersionsInUse(mTradeApp.getFxClient());
                    // A null set skips registration entirely and nothing is stored.
                    if(versions != null) {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                        String sender = mLoginApp.config.getActivePlatform().pushSender;
                        String regid = gcm.register(sender);

                        // The ID is saved to preferences for every version in use. The V20 call
                        // also sends the platform's normal URL.
                        mPreferences
                                .setGcmRegistrationId(regid)
                                .apply();

                        // Both blocks run when both versions are in use and send the same id: V20
                        // with the platform's normal URL and session token, Legacy with session
                        // token and saved username.
                        if(versions.contains(FxAccount.Version.V20)) {
                            mProprietaryClient.registerForV20PushNotifications(
                                    new FxClient.CompletionHandler<Void>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.e(TAG, "registerInBackground::failure", e);
                                        }

                                    },
                                    mLoginApp.config.getActivePlatform().normalURL,
                                    mPreferences.getSessionToken(),
                                    regid);
                        }

                        if(versions.contains(FxAccount.Version.Legacy)) {
                            mProprietaryClient.registerForPushNotifications(
                                    new FxClient.CompletionHandler<Void>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Log.e(TAG, "registerInBackground::failure", e);
                                        }

                                    },
                                    mPreferences.getSessionToken(),
                                    mPreferences.getSavedUsername(),
                                    regid);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "registerInBackground", e);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    public void disablePushNotifications() {
        // A null id is taken to mean nothing is registered, so no call is made.
        final String id = mPreferences.getGcmRegistrationId();
        if (id != null) {
            mProprietaryClient.deregisterForPushNotifications(
                    new FxClient.CompletionHandler<Void>() {
                        @Override
                        public void onSuccess(Void value) {
                            // The stored id is cleared only on success, so a failed deregistration
                            // leaves it available for a later attempt.
                            mPreferences.setGcmRegistrationId(null).apply();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "disabledPushNotifications.deregisterForPushNotifications", e);
                        }
                    },
                    mPreferences.getSessionToken(),
                    mPreferences.getSavedUsername(),
                    id
            );
        }
    }

    public void refreshPushNotificationRegistration() {
        final String id = mPreferences.getGcmRegistrationId();
        final long registrationTime = mPreferences.getGcmRegistrationTime();
        // The stored id is resent once the stored registration time is more than seven days old;
        // for example, registered at time T and checked at T plus eight days, the call goes out.
        long oneWeekMs = TimeUnit.DAYS.toMillis(7);

        if((registrationTime + oneWeekMs) < System.currentTimeMillis()) {
            mProprietaryClient.registerForPushNotifications(
                    new FxClient.CompletionHandler<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            // The same id is written back on success.
                            mPreferences.setGcmRegistrationId(id).apply();
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    },
                    mPreferences.getSessionToken(),
                    mPreferences.getSavedUsername(),
                    id
            );
        }
    }

    public boolean checkPlayServices(Activity activity) {
        boolean result;
        // Returns true only for ConnectionResult.SUCCESS; a recoverable problem shows the Play
        // Services dialog with request code 1001, and any other problem shows a long toast.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.w(TAG, "Google Play Services not available:  " +
            		GooglePlayServicesUtil.getErrorString(resultCode));
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil
                    .getErrorDialog(resultCode, activity, 1001)
                    .show();
            } else {
            	Log.w(TAG, "Google Play Services issue is not recoverable");
            	Toast.makeText(activity, 
            			R.string.notifications_google_play_unavailable, 
            			Toast.LENGTH_LONG)
            		 .show();
            }
            result = false;
        } else {
        	//can handle push notifications
            result = true;
        }
        return result;
    }
}
