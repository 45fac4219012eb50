/*
 * Keeps at most one binding to the default custom-tabs browser. bindService drops any earlier
 * binding before binding again, the connection callback warms the browser and keeps its client,
 * and unbindService clears both. launchUri opens the page whether or not a binding exists.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.auth0.android.provider.CustomTabsOptions

/** Opens a page (registration) in a custom tab, warming the browser up first when one is bound. */
class CustomTabsLauncher(private val context: Context, private val options: CustomTabsOptions) {
    private var client: CustomTabsClient? = null
    private var connection: CustomTabsServiceConnection? = null

    fun bindService() {
        // With no browser that supports custom tabs, the call returns before touching an existing
        // binding.
        val browser = CustomTabsClient.getPackageName(context, null) ?: return
        unbindService()
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
                this@CustomTabsLauncher.client = client
            }

            // Drops the client but keeps the connection field, so a later unbindService still
            // unbinds it.
            override fun onServiceDisconnected(name: ComponentName) {
                client = null
            }
        }
        // Only a successful bind is remembered, so unbindService only unbinds a connection that
        // was actually bound.
        if (CustomTabsClient.bindCustomTabsService(context, browser, connection)) {
            this.connection = connection
        }
    }

    fun unbindService() {
        val connection = connection ?: return
        // Fields are cleared before unbinding, so a repeated call returns at once.
        this.connection = null
        client = null
        context.unbindService(connection)
    }

    fun launchUri(uri: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(context, uri)
    }
}
