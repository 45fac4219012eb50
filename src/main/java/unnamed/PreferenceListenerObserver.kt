/*
 * Ties a shared-preferences listener to the lifecycle this object observes. The listener is built
 * and registered on ON_CREATE and unregistered on ON_DESTROY; other events are ignored. When the
 * opening-hour preference changes, its value goes to the Redux store as a shared setting, and
 * today's opening prices are refreshed for the active account. Nothing happens until the instance
 * is added as an observer of a lifecycle.
 */
package unnamed

import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.refreshTodaysOpeningPrices
import com.solnofen.fxtrade.reactnative.userSetSharedSettings

class PreferenceListenerObserver(val activity: AppCompatActivity) : LifecycleEventObserver {
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly, and unregister needs
     * this same instance.
     */
    var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private fun registerListener() {
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == activity.getString(R.string.preference_key_opening_hour)) {
                val timezoneOption = sharedPreferences.getString(
                    activity.getString(R.string.preference_key_opening_hour),
                    "new_york_1700"
                )
                ReduxStore.userSetSharedSettings(timezoneOption!!)
                // Needs an active account at the moment the preference changes; the !! throws
                // NullPointerException otherwise.
                val accountId = MainApplication.instance.activeAccount!!.accountId()
                ReduxStore.refreshTodaysOpeningPrices(accountId)
            }
        }
        MainApplication.instance.preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    private fun unregisterListener() {
        MainApplication.instance.preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                registerListener()
            }
            Lifecycle.Event.ON_DESTROY -> {
                unregisterListener()
            }
            else -> {
            }
        }
    }
}
