/*
 * Watches for networks that have internet capability and reports each availability as true and
 * each loss as false to a list of listeners. registerCallback builds and registers one callback,
 * and unregisterCallback removes it. Listeners can be swapped at any time, because the callback
 * reads the current list when an event fires.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkMonitor(context: Context) {

    private val connectivityManager: ConnectivityManager

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var listeners: List<(Boolean) -> Unit> = ArrayList()


    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun setListeners(listeners: List<(Boolean) -> Unit>) {
        this.listeners = listeners
    }

    fun registerCallback() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {

            override fun onAvailable(network: Network) {
                // Events arrive per network, so losing one network reports false even when another
                // stays up.
                CrashlyticsLogger.instance.logMessage("Network available " + network)
                listeners.forEach { listener -> listener(true) }
            }

            override fun onLost(network: Network) {
                CrashlyticsLogger.instance.logMessage("Network lost " + network)
                listeners.forEach { listener -> listener(false) }
            }
        }
        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }

    /** Unregisters the latest callback that registerCallback registered. */
    fun unregisterCallback() {
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        // Clearing the field makes a repeated unregister do nothing.
        networkCallback = null
    }
}
