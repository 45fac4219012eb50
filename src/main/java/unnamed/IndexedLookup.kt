/*
 * Declares index-based lookup of a size and a possibly null typed item.
 */
package unnamed

interface IndexedLookup {

    fun getSize(index: Int): Int

    fun <T> getItem(index: Int): T?

}
