package com.solnofen.fxtrade.login;

import android.app.Activity;
import android.content.IntentFilter;

import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver;
import com.solnofen.fxtrade.login.lib.common.LoginTradeApplication;

/**
 * What the older sign-in classes (LoginTradeApplication's server, RegistrationWebInterstitial, RegisterActivity)
 * need of their application, TradeApplication (unnamed.LoginApplicationInterface is MainApplication's version).
 */
public interface LoginApplicationInterface {
    LoginTradeApplication getApp();

    NetworkStateBroadcastReceiver networkMonitor();

    IntentFilter networkStateFilter();

    /** Signs in with the saved session token; back to the login screen on an error when startLoginOnError. */
    void doLoading(Activity activity, boolean startLoginOnError);

    void launchMainActivity(Activity caller);

    /** Copies the login screen's username, password choice and platform into the app's preferences. */
    void updatePreferencesFromLogin();

    void setSessionToken(String sessionToken);

    String getSessionToken();

    void setUsername(String username);

    String getVersionName();
}
