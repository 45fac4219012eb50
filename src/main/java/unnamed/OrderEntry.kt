package unnamed

/**
 * The server's figures for an order being entered (OrderEntryCallback's reply): the units
 * available, the trade's value and margin, and for guaranteed stops the premium and minimum
 * distance (NaN where not given).
 */
class OrderEntry(
    val unitsAvailable: Double,
    val tradeValue: Double,
    val marginRequired: Double,
    val premium: Double = Double.NaN,
    val trailingStop: Double = Double.NaN,
)
