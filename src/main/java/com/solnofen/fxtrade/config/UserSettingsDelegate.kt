package com.solnofen.fxtrade.config

/**
 * Where a user setting is read and written: on this device (the settings store).
 */
internal enum class UserSettingsDelegate {
    SHARED_PREFS;

    fun getHideEmptyCandles(manager: UserSettingsManager): Boolean? = manager.store.getHideEmptyCandles()

    fun setHideEmptyCandles(manager: UserSettingsManager, value: Boolean) {
        manager.store.setHideEmptyCandles(value)
    }

    /** Tells the setting's observers the value this delegate holds. */
    fun sync(manager: UserSettingsManager) {
        manager.hideEmptyCandles.notifyValue(getHideEmptyCandles(manager))
    }
}
