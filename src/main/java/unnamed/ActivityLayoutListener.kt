/*
 * Contract for registering callbacks that receive an activity's window layout info on a given
 * executor, and removing them by callback.
 */
package unnamed

import android.app.Activity

import androidx.core.util.Consumer
import androidx.window.layout.WindowLayoutInfo as LayoutInfo

import java.util.concurrent.Executor

interface ActivityLayoutListener {

    fun addListener(activity: Activity, executor: Executor, callback: Consumer<LayoutInfo>)

    fun removeListener(callback: Consumer<LayoutInfo>)
}
