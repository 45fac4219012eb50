/*
 * Holds the execution report layout's root and two buttons, found by id in bind; inflate builds
 * the root and hands it to bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.solnofen.fxtrade.R

/** View binding of layout fragment_execution_report. */
class FragmentExecutionReportBinding private constructor(
    val root: LinearLayout,
    val backButton: ImageButton,
    val openReportButton: Button,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentExecutionReportBinding {
            // Inflated unattached so the root can be cast and bound; with attachToParent it is
            // added to the parent afterwards, and a null parent leaves it unattached.
            val root = inflater.inflate(R.layout.fragment_execution_report, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View): FragmentExecutionReportBinding = FragmentExecutionReportBinding(
            root as LinearLayout,
            root.findViewById<ImageButton>(R.id.back_button)!!,
            root.findViewById<Button>(R.id.open_report_button)!!,
        )
    }
}
