/*
 * Callbacks for dragging list items: move, swap, drop, plus a check on whether a move is allowed.
 */
package unnamed

interface ReorderCallback {

    fun onItemDropped(newIndex: Int)

    fun onItemMoved(atIndex: Int, oldIndex: Int)

    fun canMove(oldIndex: Int, newIndex: Int): Boolean

    fun onItemSwapped(oldIndex: Int, newIndex: Int)
}
