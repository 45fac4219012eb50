package unnamed

import com.solnofen.fxtrade.sdk.Instrument

/**
 * Posted on the event bus when the rates pager settles on a page (its category), or with null when
 * the rates screen is hidden.
 */
class PageChangedEvent(val category: Instrument.Category?)
