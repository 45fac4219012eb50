/*
 * Starts optional updates and listens for their results, routing both paths the same way. SUCCESS
 * shows a snackbar that offers a restart, CANCELED calls the caller's onCancel, and all other
 * states are ignored. register attaches the listener to updateManager and unregister detaches it,
 * so the two calls bracket the period in which results reach this activity.
 */
package com.solnofen.fxtrade.appupdate

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import com.solnofen.appupdate.ui.GoogleInAppUpdateManager
import com.solnofen.fxtrade.login.R
import unnamed.OptionalUpdatePresenter
import unnamed.SnackbarUtils

class OptionalUpdatePresenterImpl(private val updateManager: GoogleInAppUpdateManager) :
    OptionalUpdatePresenter {

    /**
     * Returns as soon as the update starts; the outcome arrives later in the callback.
     */
    override fun showUpdateAvailable(activity: Activity, onCancel: () -> Unit) {
        updateManager.startOptionalUpdate(
            activity,
            UPDATE_REQUEST_CODE
        ) { result ->
            when (result) {
                GoogleInAppUpdateManager.UpdateState.SUCCESS -> showUpdateReadySnackbar(activity)
                GoogleInAppUpdateManager.UpdateState.CANCELED -> onCancel()
                else -> {
                    // Do nothing
                }
            }
        }
    }

    override fun register(activity: Activity, onCancel: () -> Unit) {
        updateManager.registerUpdateListener { result ->
            when (result) {
                GoogleInAppUpdateManager.UpdateState.CANCELED -> onCancel()
                GoogleInAppUpdateManager.UpdateState.SUCCESS -> showUpdateReadySnackbar(activity)
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun showUpdateReadySnackbar(activity: Activity) {
        // LENGTH_INDEFINITE keeps the snackbar visible until the user taps restart or it is
        // replaced.
        Snackbar.make(
            activity,
            SnackbarUtils.findParentView(activity),
            activity.resources.getString(R.string.optional_update_ready),
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            // The restart action hands the final step to updateManager.completeUpdate.
            setAction(activity.resources.getString(R.string.optional_update_restart)) { updateManager.completeUpdate() }
            setActionTextColor(activity.resources.getColor(R.color.primary))
            show()
        }
    }

    override fun unregister() {
        updateManager.unregisterUpdateListener()
    }

    companion object {
        /**
         * This fixed code goes with every call to startOptionalUpdate.
         */
        private const val UPDATE_REQUEST_CODE = 15
    }
}
