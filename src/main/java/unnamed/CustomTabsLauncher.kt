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

    fun bindService() {
        val browser = CustomTabsClient.getPackageName(context, null) ?: return
        CustomTabsClient.bindCustomTabsService(context, browser, object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                client.warmup(0)
                this@CustomTabsLauncher.client = client
            }

            override fun onServiceDisconnected(name: ComponentName) {
                client = null
            }
        })
    }

    fun launchUri(uri: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(context, uri)
    }
}
