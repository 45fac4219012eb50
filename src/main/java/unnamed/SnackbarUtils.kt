package unnamed

import android.app.Activity
import android.view.View

object SnackbarUtils {
    /** The activity's content view, which a Snackbar attaches to. */
    @JvmStatic
    fun findParentView(activity: Activity): View = activity.findViewById<View>(android.R.id.content)!!
}
