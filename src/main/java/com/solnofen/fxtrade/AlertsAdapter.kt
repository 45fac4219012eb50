/*
 * Feeds a RecyclerView with alert rows, filling each row from the instrument and current-price
 * maps given to it. Price signals show their level and the distance from the current midpoint in
 * pips, and SMA signals show period and timeframe. Every row also gets its expiry and a background
 * from shared selection and striping state. A single selected row is tracked by selectedPosition.
 * Clicks go through companion handlers that update the selection and then pass the adapter
 * position to ItemActionListener.
 */
package com.solnofen.fxtrade

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceSignal
import java.math.BigDecimal
import java.text.DateFormat
import unnamed.AlertItemBinding
import com.solnofen.fxtrade.lib.util.StringUtils
import unnamed.ApiResponse
import unnamed.FormatUtils
import unnamed.SmaPriceSignal
import unnamed.ThemeColors

class AlertsAdapter(context: Context, private val items: ArrayList<ApiResponse>,
                    private val instrumentMap: Map<String, Instrument>,
                    private val priceMap: Map<String, Price>,
                    private val listener: ItemActionListener) :
    RecyclerView.Adapter<AlertsAdapter.AlertViewHolder>() {

    /**
     * Every callback receives the holder's adapter position at the time of the click.
     */
    interface ItemActionListener {
        fun onEdit(position: Int)
        fun onDelete(position: Int)
        fun onSelect(position: Int)
    }

    class AlertViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        val binding = AlertItemBinding.bind(containerView)
    }

    private val currencyStyle = 1
    private val priceFormat = context.getString(R.string.price_x)
    private val expiresFormat = context.getString(R.string.expires_x)
    private val pipsAwayLabel = context.getString(R.string.pips_away)
    private val smaLabel = context.getString(R.string.sma)
    private val locale = context.resources.configuration.locale
    private val dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.SHORT, DateFormat.SHORT)
    /**
     * Overwritten by each onCreateViewHolder call, while binding is done through each holder's own
     * binding.
     */
    private lateinit var binding: AlertItemBinding
    private val selectedColor = ThemeColors.resolveColor(context, R.attr.selectedBgColor)
    private val evenRowColor = ThemeColors.resolveColor(context, R.attr.bgEvenRow)
    private val oddRowColor = ThemeColors.resolveColor(context, R.attr.bgOddRow)
    /**
     * A value of -1 means that no row is selected.
     */
    private var selectedPosition = -1
    private val granularityNames = context.resources.getStringArray(R.array.priceChartGraviryNames)
    private val granularities = Granularity.values()
    private val granularityNameMap = HashMap<Granularity, String>()

    init {
        // Pairs names with Granularity.values() by index, so the string array must be at least as
        // long as the enum or an index exception is thrown.
        for (i in granularities.indices) {
            granularityNameMap[granularities[i]] = granularityNames[i]
        }
    }

    override fun getItemCount() = items.size

    private fun bindPriceSignal(holder: AlertViewHolder, alert: PriceSignal, position: Int) {
        val instrument = instrumentMap[alert.instrument]
        // Only the first entry of the levels is shown, and its key is used to look up the
        // displayed price.
        var value = alert.levels.keyAt(0)
        var price = alert.levels.get(value)
        with(holder.binding) {
            primaryText.text = String.format(priceFormat,
                    StringUtils.formatPrice(price))
            instrumentText.text = instrument?.displayName
            differenceText.visibility = View.VISIBLE
            differenceLabel.setVisibility(View.VISIBLE)

            val currentPrice = priceMap[alert.instrument]
            // The distance is shown only when both the current price and the instrument are known;
            // otherwise both views are hidden.
            if (currentPrice != null && instrument != null) {
                val midpoint = currentPrice.midpoint
                var difference = price?.subtract(midpoint)
                // The absolute value hides the direction. For example, a level of 1.1050 against a
                // midpoint of 1.1000 with a pip of 0.0001 gives 50.
                differenceText.text = formatPriceDifference(difference!!.abs(), instrument)
                differenceLabel.text = pipsAwayLabel
            } else {
                differenceText.visibility = View.GONE
                differenceLabel.visibility = View.GONE
            }
        }
    }

    private fun bindAlert(holder: AlertViewHolder, alert: SmaPriceSignal, position: Int) {
        with(holder.binding) {
            // The instrument name is normalized before the lookup here, while price signals look
            // it up by their raw name.
            instrumentText.text = instrumentMap[FormatUtils.normalizeInstrument(alert.instrument)]?.displayName
            primaryText.text = "$smaLabel ${alert.period} ${granularityNameMap.get(alert.timeframe).toString()}"
            differenceText.visibility = View.GONE
            differenceLabel.visibility = View.GONE
        }
    }

    private fun formatPriceDifference(priceDifference: BigDecimal, instrument: Instrument): String {
        // Converts the difference to pips by dividing by the instrument's pip, then formats it
        // with the configured locale, style and 6.
        return StringUtils.bigDecimalToCurrencyString(priceDifference.divide(instrument.pip), locale, currencyStyle, 6)

    }

    override fun onBindViewHolder(holder: AlertViewHolder, position: Int) {
        val alert = items[position]
        // A price signal is bound with its level; an SMA signal with its period and granularity.
        if (alert is PriceSignal) {
            bindPriceSignal(holder, alert, position)
        } else if (alert is SmaPriceSignal) {
            bindAlert(holder, alert, position)
        }
        with(holder.binding) {
            // A non-positive expiry time means the alert has no expiry, and INVISIBLE keeps the
            // row height stable.
            if (alert.expiryTime > 0) {
                expiresText.text = String.format(expiresFormat,
                        dateFormat.format(alert.expiryTime))
                expiresText.visibility = View.VISIBLE
            } else {
                expiresText.visibility = View.INVISIBLE
            }
            if (this@AlertsAdapter.selectedPosition == position) {
                selectedIndicator.visibility = View.VISIBLE
                holder.itemView.setBackgroundColor(this@AlertsAdapter.selectedColor)
            } else {
                selectedIndicator.visibility = View.GONE
                // Unselected rows alternate colours by position: row 4 gets the even colour and
                // row 5 the odd one.
                if (position % 2 == 0) {
                    holder.itemView.setBackgroundColor(this@AlertsAdapter.evenRowColor)
                } else {
                    holder.itemView.setBackgroundColor(this@AlertsAdapter.oddRowColor)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlertViewHolder {
        binding = AlertItemBinding.inflate(LayoutInflater.from(parent.context),
                parent, false)

        val rootView = binding.root
        val holder = AlertViewHolder(rootView)

        // Handlers read adapterPosition when the click happens, so they stay correct after rows
        // move, and they ignore holders with no position.
        holder.itemView.setOnClickListener {
            handleSelectClick(holder, this, it)
        }

        holder.binding.editButton.setOnClickListener {
            handleEditClick(holder, this, it)
        }

        holder.binding.deleteButton.setOnClickListener {
            handleDeleteClick(holder, this, it)
        }

        return holder
    }

    /**
     * Toggles the selection and redraws the affected rows. For example, with row 2 selected,
     * choosing row 5 redraws 2 and 5 and selects 5, and choosing 5 again clears it to -1.
     */
    private fun selectPosition(position: Int) {
        if (selectedPosition == position) {
            notifyItemChanged(position)
            selectedPosition = -1
        } else {
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(position)
        }
    }

    companion object {

        private fun handleSelectClick(holder: AlertViewHolder,
                                      adapter: AlertsAdapter, view: View) {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // onSelect is called even when this click removed the selection.
                adapter.selectPosition(position)
                adapter.listener.onSelect(position)
            }
        }

        private fun handleEditClick(holder: AlertViewHolder, adapter: AlertsAdapter,
                              view: View) {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                // Edit and delete make sure the row is selected without turning off a selection
                // that is already there.
                if (adapter.selectedPosition != holder.adapterPosition) {
                    adapter.selectPosition(holder.adapterPosition)
                }
                adapter.listener.onEdit(holder.adapterPosition)
            }
        }

        private fun handleDeleteClick(holder: AlertViewHolder, adapter: AlertsAdapter,
                                      view: View) {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                if (adapter.selectedPosition != holder.adapterPosition) {
                    adapter.selectPosition(holder.adapterPosition)
                }
                adapter.listener.onDelete(holder.adapterPosition)
            }
        }
    }
}
