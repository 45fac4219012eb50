/*
 * Binds the nine text views of the chart's trade-info panel to typed fields, so callers reach them
 * without their own lookups. inflate adds the layout's views under a parent and then binds from
 * that parent. bind looks each view up under a root that already holds them, and either way a
 * missing view stops the binding at once.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.solnofen.fxtrade.R

/** View binding of the merge layout chart_trade_info (the chart's trade-info panel), inflated into its parent. */
class ChartTradeInfoBinding private constructor(
    val root: ViewGroup,
    val tradeValue: TextView,
    val marginUsed: TextView,
    val marginAvailable: TextView,
    val profitLoss: TextView,
    val movement: TextView,
    val premium: TextView,
    val commission: TextView,
    val pipValue: TextView,
    val unitsAvailable: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ChartTradeInfoBinding {
            // The inflater's return value is ignored. The fields are found under parent itself, so
            // the layout's views must end up as parent's descendants.
            inflater.inflate(R.layout.chart_trade_info, parent, attachToParent)
            return bind(parent)
        }

        /**
         * findViewById searches root and all its descendants, and each !! throws if an id is
         * absent, so a layout missing any of the nine views fails here rather than at first use.
         */
        @JvmStatic
        fun bind(root: ViewGroup): ChartTradeInfoBinding = ChartTradeInfoBinding(
            root,
            root.findViewById(R.id.trade_value)!!,
            root.findViewById(R.id.margin_used)!!,
            root.findViewById(R.id.margin_available)!!,
            root.findViewById(R.id.profit_loss)!!,
            root.findViewById(R.id.movement)!!,
            root.findViewById(R.id.premium)!!,
            root.findViewById(R.id.commission)!!,
            root.findViewById(R.id.pip_value)!!,
            root.findViewById(R.id.units_available)!!,
        )
    }
}
