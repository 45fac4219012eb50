package com.solnofen.fxtrade.config

import com.solnofen.fxtrade.sdk.network.userprofiles.getBooleanUpdate
import unnamed.SettingsProfile

/**
 * Where a user setting is read and written: on this device (the settings store), or also in the
 * user's settings profile on the server, whose pending edit the manager then sends.
 */
internal enum class UserSettingsDelegate {
    SHARED_PREFS,
    USER_PROFILE {
        override fun setHideEmptyCandles(manager: UserSettingsManager, value: Boolean) {
            super.setHideEmptyCandles(manager, value)
            manager.profile?.edit { getBooleanUpdate("hideEmptyCandles", value)(it.navigateTo(SettingsProfile.GLOBAL_PATH)) }
        }
    };

    fun getHideEmptyCandles(manager: UserSettingsManager): Boolean? = manager.store.getHideEmptyCandles()

    open fun setHideEmptyCandles(manager: UserSettingsManager, value: Boolean) {
        manager.store.setHideEmptyCandles(value)
    }

    /** Tells the setting's observers the value this delegate holds. */
    fun sync(manager: UserSettingsManager) {
        manager.hideEmptyCandles.notifyValue(getHideEmptyCandles(manager))
    }
}
