/*
 * Binds a list of calendar items to RecyclerView rows and supplies day headers through
 * StickyHeaderAdapter. getHeaderId maps each position to a day key, so rows of one day share a
 * header, and bindHeader titles that header with the date of the item at the given position. Each
 * row shows the currency, the local time, the title with an optional unit, and three values. The
 * actual value is coloured against the previous one, and an impact circle is tinted by level.
 * Colours and formatters are resolved once in the constructor from the passed context and reused
 * on every bind.
 */
package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnofen.fxtrade.proprietary.CalendarItem
import java.math.BigDecimal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class EconomicCalendarAdapter(
    context: Context,
    private val items: ArrayList<CalendarItem>
) : RecyclerView.Adapter<EconomicCalendarAdapter.ItemViewHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    private lateinit var headerBinding: CalendarHeaderBinding
    private lateinit var itemBinding: CalendarItemBinding

    class ItemViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        val binding = CalendarItemBinding.bind(containerView)
    }

    class HeaderViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        val binding = CalendarHeaderBinding.bind(containerView)
    }

    /**
     * Follows the device's locale and its 12- or 24-hour setting, while the two formats below use
     * fixed US patterns.
     */
    private val timeFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(context)
    private val neutralColor = ThemeColors.resolveColor(context, R.attr.colorTextSecondary)
    private val positiveColor = ThemeColors.resolveColor(context, R.attr.colorPositive)
    private val negativeColor = ThemeColors.resolveColor(context, R.attr.colorNegative)
    private val highImpactColor = ThemeColors.resolveColor(context, R.attr.colorImpactHigh)
    private val mediumImpactColor = ThemeColors.resolveColor(context, R.attr.colorImpactModerate)
    private val lowImpactColor = ThemeColors.resolveColor(context, R.attr.colorNegative)

    private val evenRowColor = ThemeColors.resolveColor(context, R.attr.colorBackgroundEven)
    private val oddRowColor = ThemeColors.resolveColor(context, R.attr.colorBackgroundOdd)

    private val titleDateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.US)
    /**
     * Year, month, day order makes keys grow with the date, so the fifth of March gives a number
     * ending in 0305 and any later day a larger one; the default time zone decides where a day
     * ends.
     */
    private val dateKeyFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    override fun getHeaderId(position: Int): Long = getDateKey(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The holder binds its own copy from the inflated root, and bindItem reads only that
        // holder binding.
        itemBinding = CalendarItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ItemViewHolder(itemBinding.root)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
        bindItem(holder, items[position], position)

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderViewHolder {
        headerBinding = CalendarHeaderBinding.inflate(
            LayoutInflater.from(parent?.context),
            parent,
            false
        )
        return HeaderViewHolder(headerBinding.root)
    }

    override fun bindHeader(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        // The cast expects a holder made by onCreateHeaderViewHolder; any other holder type throws
        // ClassCastException.
        val holder = viewHolder as HeaderViewHolder
        holder.binding.titleView.text = titleDateFormat.format(Date(items[position].timestamp))
    }

    override fun getItemCount() = items.size

    private fun bindItem(holder: ItemViewHolder, calendarItem: CalendarItem, position: Int) {
        with(holder.binding) {
            // Colour follows adapter position, so rows 0, 2 and 4 get the even colour regardless
            // of day grouping.
            row.setBackgroundColor(if (position % 2 == 0) evenRowColor else oddRowColor)
            currency.text = calendarItem.currency
            date.text = timeFormat.format(Date(calendarItem.timestamp))
            // Without a unit, the title is shown alone. The three value views are set for every
            // item, so a recycled row never keeps the previous item's values.
            if (calendarItem.unit.isEmpty()) {
                title.text = calendarItem.title
            } else {
                title.text = "${calendarItem.title} (${calendarItem.unit})"
            }
            actualValue.text = formatValue(calendarItem.actual)
            previousValue.text = formatValue(calendarItem.previous)
            forecastValue.text = formatValue(calendarItem.forecast)
            applyValueColor(actualValue, calendarItem.actual, calendarItem.previous)
            applyImpactIndicator(impactCircle, calendarItem.impact)
        }
    }

    /**
     * A null value shows as a dash; otherwise NumberFormatter.formatPrice decides the text.
     */
    private fun formatValue(value: BigDecimal?): String =
        value?.let(NumberFormatter::formatPrice) ?: "-"

    // The day as a yyyyMMdd number, so all items of one day share a header.
    private fun getDateKey(calendarItem: CalendarItem): Long =
        dateKeyFormat.format(Date(calendarItem.timestamp)).toLong()

    private fun applyValueColor(actualValueTV: TextView, actualValue: BigDecimal?, previousValue: BigDecimal?) {
        // BigDecimal.compareTo ignores scale, so actual 1.50 against previous 1.5 stays neutral,
        // while 2.1 against 1.9 turns positive; a missing value on either side is neutral.
        val color = if (actualValue != null && previousValue != null) {
            when (actualValue.compareTo(previousValue)) {
                1 -> positiveColor
                -1 -> negativeColor
                else -> neutralColor
            }
        } else neutralColor
        actualValueTV.setTextColor(color)
    }

    private fun applyImpactIndicator(impactCircle: ImageView, impactValue: Int) {
        when (impactValue) {
            1 -> impactCircle.setColorFilter(highImpactColor, PorterDuff.Mode.MULTIPLY)
            2 -> impactCircle.setColorFilter(mediumImpactColor, PorterDuff.Mode.MULTIPLY)
            3 -> impactCircle.setColorFilter(lowImpactColor, PorterDuff.Mode.MULTIPLY)
        }
        // Values outside 1 to 3 hide the circle but keep its space in the row.
        impactCircle.visibility = if (impactValue in 1..3) View.VISIBLE else View.INVISIBLE
    }
}
