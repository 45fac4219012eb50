/*
 * Shows blocking dialogs that make the user either install a mandatory update or leave the app.
 * The first dialog offers update now or later; later shows a toast and hands control back through
 * the postpone callback. Update now shows an indeterminate progress dialog and starts the
 * mandatory update. Any result other than SUCCESS opens a close-app dialog, where the choices are
 * to try the update again or to end the process. The progressDialog field links the calls that
 * show and hide the progress indicator.
 */
package com.solnofen.fxtrade.appupdate

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Toast
import com.solnofen.appupdate.ui.GoogleInAppUpdateManager
import com.solnofen.fxtrade.login.R
import kotlin.system.exitProcess
import unnamed.MandatoryUpdatePresenter

class MandatoryUpdatePresenterImpl(private val updateManager: GoogleInAppUpdateManager) :
    MandatoryUpdatePresenter {

    /**
     * Holds only the most recent progress dialog, because each showProgressDialog call overwrites
     * it, so an earlier one left open could no longer be dismissed from here.
     */
    private var progressDialog: ProgressDialog? = null

    override fun showUpdateDialog(activity: Activity, updatePostponedCallback: () -> Unit) {
        AlertDialog.Builder(activity).apply {
            setTitle(activity.getString(R.string.update_title))
            setMessage(activity.getString(R.string.mandatory_update_message))
            setPositiveButton(
                activity.getString(R.string.update_now)
            ) { _, _ ->
                updateApp(activity)
            }
            setNegativeButton(
                activity.getString(R.string.update_later)
            ) { _, _ ->
                Toast.makeText(
                    activity,
                    activity.getString(R.string.update_later_afterwards),
                    Toast.LENGTH_SHORT
                ).show()
                updatePostponedCallback()
            }
            // Turning off cancel blocks dismissal by back press or by a touch outside the dialog,
            // so the user has to pick one of the two buttons.
            setCancelable(false)
        }.create().show()
    }

    override fun showCloseAppDialog(activity: Activity) {
        AlertDialog.Builder(activity).apply {
            setTitle(context.getString(R.string.update_now))
            setMessage(context.getString(R.string.mandatory_update_message_or_close))
            setPositiveButton(
                context.getString(R.string.update_now)
            ) { _, _ ->
                updateApp(activity)
            }
            setNegativeButton(
                context.getString(R.string.close_app)
            ) { _, _ ->
                exitApp()
            }
            setCancelable(false)
        }.create().show()
    }

    /**
     * Ends the whole process with status 0; the Nothing return type tells callers that control
     * never comes back.
     */
    private fun exitApp(): Nothing = exitProcess(0)

    private fun updateApp(activity: Activity) {
        showProgressDialog(activity)
        updateManager.startMandatoryUpdate(activity) { result ->
            if (result != GoogleInAppUpdateManager.UpdateState.SUCCESS) {
                // The close-app dialog opens before the progress dialog is hidden, so a blocking
                // dialog stays on screen, and picking update again re-enters updateApp.
                showCloseAppDialog(activity)
            }
            hideProgressDialog()
        }
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun showProgressDialog(activity: Activity) {
        progressDialog =
            ProgressDialog.show(activity, "", activity.getString(R.string.update_loading), true)
    }
}
