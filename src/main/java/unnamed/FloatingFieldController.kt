/*
 * Keeps one dialog window for a tracked field. show records the field and its mode delegate,
 * places the window top-left at the bounds surface's y and shows it if hidden; hide dismisses it
 * and clears both. Without a bounds surface set first, the window sits at y 0.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout
import com.solnofen.fxtrade.ui.FloatingViewBoundsSurface

/**
 * Shows a tracked input field's window over the screen, placed at the top of the bounds surface,
 * and hides it again.
 */
class FloatingFieldController(
    private val activity: Activity,
    private val layoutRes: Int,
    private val themeRes: Int
) {
    private var boundsSurface: FloatingViewBoundsSurface? = null
    private var dialog: Dialog? = null
    var fieldContainer: TrackedFieldLayout? = null
        private set
    var modeDelegate: FieldModeDelegate? = null
        private set

    fun setBoundsSurface(surface: FloatingViewBoundsSurface) {
        boundsSurface = surface
    }

    fun show(fieldContainer: TrackedFieldLayout, modeDelegate: FieldModeDelegate?) {
        this.fieldContainer = fieldContainer
        this.modeDelegate = modeDelegate
        // Built once and reused, so later calls only move it and the layout is set a single time.
        val window = dialog ?: Dialog(activity, themeRes).also {
            it.setContentView(layoutRes)
            dialog = it
        }
        window.window?.let { dialogWindow ->
            val location = IntArray(2)
            boundsSurface?.getLocationInWindow(location)
            dialogWindow.setGravity(Gravity.TOP or Gravity.START)
            dialogWindow.attributes = dialogWindow.attributes.apply { y = location[1] }
            // Lets touches outside the window reach the screen beneath.
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }
        if (!window.isShowing) {
            window.show()
        }
    }

    fun hide() {
        dialog?.dismiss()
        fieldContainer = null
        modeDelegate = null
    }
}
