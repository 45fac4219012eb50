package com.solnofen.fxtrade.login.lib.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solnofen.fxtrade.login.lib.common.NetworkSensitiveActivity;

import unnamed.Logger;
import unnamed.LoginRouter;

/**
 * Broadcast Receiver that will detect changes in network
 * connection.
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Broadcast action string that will be sent to broadcast
     * receiver if unable to connect to the server.
     */
    public static String serverProblemAction =
        NetworkStateBroadcastReceiver.class.getName() + ".SOLNOFEN_SERVER_PROBLEM";

    /**
     * Broadcast action string that will be sent to broadcast
     * receiver when the one-time password times out.
     */
    public static String otpTimeoutAction =
            NetworkStateBroadcastReceiver.class.getName() + ".OTP_TIMEOUT";

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any failure, such as a null action or a context that is not a NetworkSensitiveActivity,
        // is logged here and does not escape onReceive.
        try {
            if(intent.getAction().equals(serverProblemAction)
                || intent.getAction().equals(otpTimeoutAction)) {
                // If we've received the ServerProblem or OTPTimeout intent,
                // then just send user back to the login activity
                Logger.tag("__CRASHLYTICS__").log("invalid connection, kicking user");
                Intent i = new Intent(context, LoginRouter.getInstance().getLoginActivity());
                // CLEAR_TOP closes activities above an existing login activity instead of stacking
                // a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The triggering action becomes a true boolean extra, so the login screen can tell
                // which case sent the user back.
                i.putExtra(intent.getAction(), true);
                context.startActivity(i);
            } else {
                // Every other action is treated as a connectivity change.
                ConnectivityManager connectMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // The dialog is hidden only when an active network exists and is connected; a
                // missing network shows it.
                if(connectMgr.getActiveNetworkInfo() != null &&
                        connectMgr.getActiveNetworkInfo().isConnected()) {
                    ((NetworkSensitiveActivity) context).hideProgressDialog();
                }
                else {
                    Logger.log("Detected an internet connection problem");
                    ((NetworkSensitiveActivity) context).showProgressDialog();
                }
            }
        } catch (Exception e) {
            Logger.error(e, "Error while receiving broadcast");
        }
    }
}
