package unnamed

/**
 * Posted on the event bus when a rates row is added to or removed from the watchlist: the row and
 * its index in the list it was changed in.
 */
class InstrumentUpdatedEvent(val rateInstrument: RateInstrument, val index: Int) {
    override fun toString(): String = "InstrumentUpdatedEvent($rateInstrument, $index)"
}
