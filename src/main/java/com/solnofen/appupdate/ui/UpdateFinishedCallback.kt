/*
 * Turns an activity result code into an update state: only a canceled result reaches the callback,
 * as CANCELED, while any other code, including null, is only logged.
 */
package com.solnofen.appupdate.ui

import android.app.Activity
import unnamed.Logger

internal class UpdateFinishedCallback(private val callback: (updateState: GoogleInAppUpdateManager.UpdateState) -> Unit) :
    (Int?) -> Unit {

    override fun invoke(startedActivityResult: Int?) {
        Logger.info("Update finished $startedActivityResult")
        if (startedActivityResult == Activity.RESULT_CANCELED) {
            callback(GoogleInAppUpdateManager.UpdateState.CANCELED)
        }
    }
}
