package unnamed

import androidx.recyclerview.widget.RecyclerView
import com.solnofen.fxtrade.sdk.TradingSide

/** What a rates list row asks of its screen. */
interface RatesListener {
    fun onDismiss()

    /** The row's star was cleared: take the instrument off the watchlist. */
    fun onRateRemove(rateInstrument: RateInstrument, index: Int)

    /** The row's star was set: put the instrument on the watchlist. */
    fun onRateSelected(rateInstrument: RateInstrument, index: Int): Boolean

    fun onChartRequested(selectedSymbol: String, category: String)

    /** The row's drag handle was touched (edit mode). */
    fun onDragStart(viewHolder: RecyclerView.ViewHolder)

    fun onEditToggle()

    fun onTradeRequested(selectedSymbol: String, category: String, tradingSide: TradingSide)
}
