/*
 * Ties one activity's lifecycle to app-wide actions: on start it asks the application to dismiss
 * that activity's dialogs, on stop it saves the current time as the last session time, and on
 * destroy it releases the dialog builder if one is active.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.solnofen.fxtrade.MainApplication

internal class ActivityLifecycleObserver(private val activity: AppCompatActivity) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> attachActivity()
            Lifecycle.Event.ON_STOP -> recordStopTime()
            Lifecycle.Event.ON_DESTROY -> releaseOnDestroy()
            else -> {
            }
        }
    }

    private fun attachActivity() {
        MainApplication.instance.dismissActivityDialogs(activity)
    }

    private fun releaseOnDestroy() {
        if (DialogBuilder.isActive()) {
            DialogBuilder.release()
        }
    }

    private fun recordStopTime() {
        val currentTimeMillis = System.currentTimeMillis()
        // setLastSessionTime is chained straight into save(), so the stop time is written in the
        // same call.
        MainApplication.instance.appSettings
            .setLastSessionTime(currentTimeMillis)
            .save()
    }
}
