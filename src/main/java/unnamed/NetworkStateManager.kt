/*
 * Registers one default-network callback with the system on the first start and passes each change
 * to the listeners: true from onAvailable, false from onLost. isNetworkAvailable answers once,
 * from the active network's capabilities, without any listener.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Watches the device's connection and tells its listeners when it comes or goes.
 */
class NetworkStateManager(private val context: Context) {
    private val listeners = mutableListOf<(Boolean) -> Unit>()
    private var started = false

    fun start() {
        // A repeated start returns here, so the callback is registered once. When there is no
        // connectivity service, started stays true and no callback is registered.
        if (started) return
        started = true
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = notifyListeners(true)
            override fun onLost(network: Network) = notifyListeners(false)
        })
    }

    fun addListener(listener: (Boolean) -> Unit) {
        synchronized(listeners) { listeners.add(listener) }
    }

    private fun notifyListeners(isConnected: Boolean) {
        // The list is copied under the lock and the listeners run outside it, so a listener can
        // add another listener without changing the list being walked.
        synchronized(listeners) { listeners.toList() }.forEach { it(isConnected) }
    }

    companion object {
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
