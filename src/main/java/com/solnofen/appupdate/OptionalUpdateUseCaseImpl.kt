/*
 * Decides whether to offer an optional update and shows it through the presenter. An update is
 * offered only when its version is above the version saved in shared preferences under one key, is
 * at least MinimumVersion(), and the activity is an UpdateActivity. Cancelling the prompt saves
 * the update's version under that key.
 */
package com.solnofen.appupdate

import android.app.Activity
import android.content.SharedPreferences
import unnamed.Logger
import unnamed.MinimumVersion
import unnamed.UpdateActivity
import unnamed.UpdateDataSource
import unnamed.UpdateInfo
import unnamed.UpdatePresenter
import unnamed.UpdateUseCase

/** This is a use case implementation of display optional service updates. */
internal class OptionalUpdateUseCaseImpl(
    private val appSharedPrefs: SharedPreferences,
    private val dataSource: UpdateDataSource,
    private val presenter: UpdatePresenter
) : UpdateUseCase<UpdateInfo> {

    private companion object {
        /* Preferences */
        const val LAST_OPTIONAL_UPDATE_SKIPPED_VERSION = "LAST_OPTIONAL_UPDATE_SKIPPED_VERSION"
    }

    override fun update(activity: Activity, continuation: () -> Unit) {
        // Update info is read again when the cancel callback fires, so the version saved is the
        // one current at cancel time, not at show time.
        val onCancel = { saveSkippedVersion(dataSource.getUpdateInfo()) }
        presenter.showUpdateAvailable(activity, onCancel)
        presenter.register(activity, onCancel)
        continuation.invoke()
    }

    override fun shouldShowUpdate(activity: Activity): Boolean =
        !shouldSkipUpdate(dataSource.getUpdateInfo()) &&
            dataSource.getUpdateInfo() >= MinimumVersion() &&
            activity is UpdateActivity

    override fun clear() {
        presenter.unregister()
    }

    /** Saves the skipped version in the shared preferences. */
    private fun saveSkippedVersion(info: UpdateInfo) {
        Logger.debug("Skip update version ${info.version()}")
        appSharedPrefs
            .edit()
            .putInt(LAST_OPTIONAL_UPDATE_SKIPPED_VERSION, info.version())
            .apply()
    }

    /** Verifies if the update should be skipped. */
    private fun shouldSkipUpdate(info: UpdateInfo): Boolean {
        Logger.debug("Should skip update: " +
            "${info.version() <= appSharedPrefs.getInt(LAST_OPTIONAL_UPDATE_SKIPPED_VERSION, 0)}" +
            " (update version: ${info.version()}, skipped: " +
            "${appSharedPrefs.getInt(LAST_OPTIONAL_UPDATE_SKIPPED_VERSION, 0)})")
        // A missing preference reads as 0. On first run version 3 is shown, and after skipping 3
        // only versions 4 and above pass.
        return info.version() <= appSharedPrefs
            .getInt(LAST_OPTIONAL_UPDATE_SKIPPED_VERSION, 0)
    }
}
