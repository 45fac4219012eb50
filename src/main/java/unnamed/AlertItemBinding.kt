/*
 * Wraps one price alert row. inflate builds the alert_item layout and hands its root to bind,
 * which looks up the eight child views once. An adapter can then reach them as properties instead
 * of searching the view tree on every bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnofen.fxtrade.R

/** View binding of the layout alert_item: one row of the price alert list. */
class AlertItemBinding private constructor(
    val root: View,
    val primaryText: TextView,
    val instrumentText: TextView,
    val differenceText: TextView,
    val differenceLabel: TextView,
    val expiresText: TextView,
    val selectedIndicator: View,
    val editButton: View,
    val deleteButton: View,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AlertItemBinding =
            bind(inflater.inflate(R.layout.alert_item, parent, attachToParent))

        /**
         * Every lookup is forced with !!, so a root that lacks any of these ids fails here with a
         * NullPointerException.
         */
        @JvmStatic
        fun bind(root: View): AlertItemBinding = AlertItemBinding(
            root,
            root.findViewById(R.id.primary_text)!!,
            root.findViewById(R.id.instrument_text)!!,
            root.findViewById(R.id.difference_text)!!,
            root.findViewById(R.id.difference_label)!!,
            root.findViewById(R.id.expires_text)!!,
            root.findViewById(R.id.selected_indicator)!!,
            root.findViewById(R.id.edit_button)!!,
            root.findViewById(R.id.delete_button)!!,
        )
    }
}
