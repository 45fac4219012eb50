/*
 * Runs in-app updates through an AppUpdateManager built from the context. The mandatory and
 * optional entry points share one path, which asks the manager whether an update is available and
 * reports FAILED to the caller's callback when none is. The listener is kept apart from those
 * callbacks and can be registered and cleared, and completeUpdate passes straight to the manager.
 */
package com.solnofen.appupdate.ui

import android.app.Activity
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import unnamed.Logger

/**
 * Runs Google Play's in-app update flows (mandatory and optional) and reports how they end.
 */
class GoogleInAppUpdateManager(context: Context) {

    enum class UpdateState { SUCCESS, CANCELED, FAILED }

    private val appUpdateManager = AppUpdateManager.create(context)

    private var updateListener: ((UpdateState) -> Unit)? = null

    fun startMandatoryUpdate(activity: Activity, callback: (UpdateState) -> Unit) {
        startUpdate(activity, callback)
    }

    /**
     * The request code is only written to the log; otherwise this runs the same path as the
     * mandatory update.
     */
    fun startOptionalUpdate(activity: Activity, requestCode: Int, callback: (UpdateState) -> Unit) {
        Logger.info("Optional update requested ($requestCode)")
        startUpdate(activity, callback)
    }

    private fun startUpdate(activity: Activity, callback: (UpdateState) -> Unit) {
        // This method calls back only when no update is available, and then with FAILED.
        if (!appUpdateManager.isUpdateAvailable()) {
            Logger.info("No update available for ${activity.packageName}")
            callback(UpdateState.FAILED)
        }
    }

    /**
     * Only one listener is held at a time, so a second registration replaces the first.
     */
    fun registerUpdateListener(listener: (UpdateState) -> Unit) {
        updateListener = listener
    }

    fun unregisterUpdateListener() {
        updateListener = null
    }

    fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }
}
