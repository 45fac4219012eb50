/*
 * Reacts to connectivity broadcasts by reading the active network from the system connectivity
 * service. It passes a connected flag to each callback in the list, then logs the result. Callers
 * register by assigning a new list.
 */
package com.solnofen.fxtrade.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import unnamed.Logger

/**
 * Detects when there is a change in the network connectivity and notifies listeners.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    var listeners: List<(Boolean) -> Unit> = ArrayList()

    // BroadcastReceiver

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A missing active network counts as disconnected.
            val isConnected = networkInfo?.isConnected ?: false
            for (listener in listeners) {
                listener.invoke(isConnected)
            }
            Logger.log("Network available $networkInfo : $isConnected")
        }
    }

}
