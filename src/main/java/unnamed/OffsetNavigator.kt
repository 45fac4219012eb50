package unnamed

/**
 * A finder returns -1 when there is no offset, and every method here passes that through.
 */
abstract class OffsetNavigator : OffsetFinder {
    abstract fun findNext(offset: Int): Int
    abstract fun findPrevious(offset: Int): Int

    // Returns the next offset only if yet another one follows it.
    override fun nextOfNext(offset: Int): Int {
        val next = findNext(offset)
        // E.g. if the next offsets are 3 then 7, this gives 3; if 3 is the only one, it gives -1.
        return if (next == -1) -1 else if (findNext(next) == -1) -1 else next
    }

    // Returns the previous offset only if yet another one precedes it.
    override fun previousOfPrevious(offset: Int): Int {
        val e = findPrevious(offset)
        return if (e == -1) -1 else if (findPrevious(e) == -1) -1 else e
    }

    override fun nextOffset(offset: Int): Int {
        return findNext(offset)
    }

    override fun previousOffset(offset: Int): Int {
        return findPrevious(offset)
    }
}
