package unnamed

import com.solnofen.fxtrade.sdk.Instrument

object InstrumentCache {

    @JvmStatic
    var instruments: List<Instrument> = emptyList()

    /** List of user-selected instruments. */
    @JvmStatic
    val selected: ArrayList<Instrument> = ArrayList()

    /**
     * Replaces the cached instruments with the active instruments matching the given quotes.
     */
    @JvmStatic
    fun replaceWithQuotes(activeInstruments: Map<String, Instrument>?, quoteInstruments: Array<QuoteInstrument>) {
        val result = mutableListOf<Instrument>()
        // Keeps quote order. Quotes whose symbol is not active, or a null map, contribute nothing.
        for (quoteInstrument in quoteInstruments) {
            val resolved = findActive(activeInstruments, quoteInstrument.symbol)
            if (resolved != null) result.add(resolved)
        }
        // Swaps in a new list rather than mutating the existing one in place.
        instruments = result
    }

    /** Add a single instrument to the selected list if it is active. */

    @JvmStatic
    fun addIfActive(activeInstruments: Map<String, Instrument>?, symbol: String) {
        val resolved = findActive(activeInstruments, symbol) ?: return
        // Already-selected instruments are skipped, so each appears at most once.
        if (resolved !in selected) selected.add(resolved)
    }

    /** Remove an instrument from the selected list by symbol name. */

    @JvmStatic
    fun removeBySymbol(symbol: String) {
        val match = selected.find { it.name == symbol }
        // Only the first instrument with that name is removed.
        if (match != null) selected.remove(match)
    }

    /**
     * Null when the map is null or has no entry for the symbol.
     */
    fun findActive(activeInstruments: Map<String, Instrument>?, symbol: String?): Instrument? =
        activeInstruments?.get(symbol)
}
