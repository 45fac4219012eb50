package unnamed

import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.R

/**
 * The user settings kept on this device, in the application preferences; [save] writes the
 * values set since the last save.
 */
class SettingsStore(private val app: MainApplication) {
    private var hideEmptyCandles: Boolean? = null

    private val hideEmptyCandlesKey: String
        get() = app.getString(R.string.pref_key_hide_empty_candles)

    fun getHideEmptyCandles(): Boolean? {
        hideEmptyCandles?.let { return it }
        val prefs = app.preferences
        return if (prefs.contains(hideEmptyCandlesKey)) prefs.getBoolean(hideEmptyCandlesKey, true) else null
    }

    fun setHideEmptyCandles(value: Boolean) {
        hideEmptyCandles = value
    }

    fun save() {
        val value = hideEmptyCandles ?: return
        app.preferences.edit().putBoolean(hideEmptyCandlesKey, value).apply()
    }
}
