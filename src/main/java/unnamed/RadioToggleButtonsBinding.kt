/*
 * Inflates the merge layout radio_toggle_buttons straight into its parent and looks up its four
 * views there. The parent itself therefore serves as the binding's root.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.solnofen.fxtrade.lib.R
import com.solnofen.fxtrade.lib.graphs.customviews.ObservableHorizontalScrollView

/** View binding of the merge layout radio_toggle_buttons, inflated into its parent. */
class RadioToggleButtonsBinding private constructor(
    val root: ViewGroup,
    val leftArrow: ImageButton,
    val scrollView: ObservableHorizontalScrollView,
    val buttonContainer: LinearLayout,
    val rightArrow: ImageButton,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): RadioToggleButtonsBinding {
            // With a parent given, inflate attaches the merged children to it, which a merge
            // layout requires.
            inflater.inflate(R.layout.radio_toggle_buttons, parent)
            return bind(parent)
        }

        /**
         * Each lookup is forced non-null, so a root lacking any of the four ids throws
         * NullPointerException.
         */
        @JvmStatic
        fun bind(root: ViewGroup): RadioToggleButtonsBinding = RadioToggleButtonsBinding(
            root,
            root.findViewById(R.id.leftArrow)!!,
            root.findViewById(R.id.scrollView)!!,
            root.findViewById(R.id.button_container)!!,
            root.findViewById(R.id.rightArrow)!!,
        )
    }
}
