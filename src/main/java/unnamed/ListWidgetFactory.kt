/*
 * Supplies the rows of a home-screen widget list, one per instrument in the cached watchlist, each
 * with its bid and ask. onDataSetChanged rebuilds the row list from the active account and client,
 * then getCount and getViewAt read that list. onDestroy empties it. With no active account or
 * client the list is empty; if the price fetch throws, every instrument is still listed with "-"
 * for its prices.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import java.math.RoundingMode

/**
 * Rows of the home-screen widget's list: the watchlist's instruments (the favourites that the rates
 * screen lists and the account's stored quotes load) with their current bid and ask, fetched for
 * the active account on each refresh.
 */
class ListWidgetFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private class Row(val instrument: Instrument, val price: Price?)

    private var rows: List<Row> = emptyList()

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        val app = MainApplication.instance
        val account = app?.activeAccount
        val facade = app?.activeClient
        // With no active account or client the rows are cleared rather than left over from an
        // earlier refresh.
        if (account == null || facade == null) {
            rows = emptyList()
            return
        }
        // A copy, so the names sent for prices and the rows built below come from the same list.
        val watchlist = ArrayList(InstrumentCache.instruments)
        val prices = BlockingResult<Map<String, Price>>()
        facade.fetchPricesForList(watchlist.map { it.name }, account.accountId(), prices)
        // Any exception from get() is logged and leaves quotes empty, so every row still appears
        // with "-" for bid and ask.
        val quotes = try {
            prices.get()
        } catch (e: Exception) {
            Logger.error(e, "Widget rates could not be fetched")
            emptyMap()
        }
        // Rows keep the watchlist order; an instrument missing from the quote map gets a null
        // price and shows "-".
        rows = watchlist.map { Row(it, quotes[it.name]) }
    }

    override fun onDestroy() {
        rows = emptyList()
    }

    override fun getCount(): Int = rows.size

    override fun getViewAt(position: Int): RemoteViews {
        val row = rows[position]
        val views = RemoteViews(context.packageName, R.layout.widget_rate_row)
        views.setTextViewText(R.id.widget_instrument, row.instrument.displayName)
        // Prices are rounded half-up to the instrument's display scale, e.g. 1.234567 at scale 5
        // becomes "1.23457"; toPlainString keeps exponent notation out of the text.
        val scale = row.instrument.displayPrecisionScale
        views.setTextViewText(R.id.widget_bid, row.price?.bidPrice?.setScale(scale, RoundingMode.HALF_UP)?.toPlainString() ?: "-")
        views.setTextViewText(R.id.widget_ask, row.price?.askPrice?.setScale(scale, RoundingMode.HALF_UP)?.toPlainString() ?: "-")
        // The fill-in intent carries the instrument name under "actionArg" and is merged into the
        // widget's click template for this row.
        views.setOnClickFillInIntent(R.id.widget_rate_row, Intent().putExtra("actionArg", row.instrument.name))
        return views
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are just positions and declared unstable, since the rows are rebuilt on every refresh.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false
}
