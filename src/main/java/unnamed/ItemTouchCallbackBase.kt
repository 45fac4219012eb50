/*
 * Lets ItemTouchHelper drag rows up and down, reporting each accepted step and the final drop to
 * the ReorderCallback.
 */
package unnamed

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag (and optionally swipe) handling for a reorderable list: moves go to the adapter's
 * ReorderCallback, which may veto them.
 */
open class ItemTouchCallbackBase(
    private val reorderCallback: ReorderCallback,
    private val longPressDragEnabled: Boolean,
    private val itemViewSwipeEnabled: Boolean,
) : ItemTouchHelper.Callback() {

    /**
     * Swipe flags are 0, so no swipe direction is allowed even when itemViewSwipeEnabled is true.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun isLongPressDragEnabled(): Boolean = longPressDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = itemViewSwipeEnabled

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A position is NO_POSITION when the holder is no longer bound to its adapter position;
        // returning false leaves the row where it is.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || !reorderCallback.canMove(from, to)) {
            return false
        }
        reorderCallback.onItemSwapped(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Runs after super.clearView has reset the row's view, and reports the row's final adapter
        // position.
        reorderCallback.onItemDropped(viewHolder.bindingAdapterPosition)
    }
}
