package unnamed

import com.solnofen.fxtrade.sdk.Instrument

/**
 * One row of the rates lists: an instrument and whether it is on the user's watchlist
 * (favourites). Compared by identity, as the lists hold the row objects themselves.
 */
class RateInstrument(val instrument: Instrument, var selected: Boolean) {

    var isSelected: Boolean
        @JvmName("isSelectedRow") get() = selected
        @JvmName("setSelectedRow") set(value) {
            selected = value
        }

    override fun toString(): String = "RateInstrument(${instrument.name}, selected=$selected)"
}
