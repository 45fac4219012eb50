package unnamed

/**
 * One instrument on an account's quote list, stored in the QuoteInstruments table. An id of -1
 * marks a record not yet stored; position orders the list.
 */
class QuoteInstrument(
    val id: Long,
    val platform: String,
    val accountId: String,
    val symbol: String,
    var position: Int
) {
    constructor(platform: String, accountId: String, symbol: String, position: Int) :
        this(-1L, platform, accountId, symbol, position)

    /** The stored row id (existing or new), or -1 when the insert fails. */
    fun save(db: Database): Long = QuoteInstrumentSchema.upsert(db, this)

    fun updatePosition(db: Database, newPosition: Int) {
        position = newPosition
        QuoteInstrumentSchema.updatePosition(db, this)
    }
}
