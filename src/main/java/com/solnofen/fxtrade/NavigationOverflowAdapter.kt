/*
 * Shows an array of menu entries as rows of a list-style view, inflating one row layout per entry
 * and reusing recycled rows through a holder stored in the row's tag. setEntries must run before
 * the adapter is asked for its count or items, because the backing array is lateinit and reading
 * it earlier throws. Each row gets the menu item's icon and title, and its "new" label is shown or
 * removed according to the entry's flag.
 */
package com.solnofen.fxtrade

import android.app.Activity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

class NavigationOverflowAdapter(parent: Activity) : BaseAdapter() {

    private val inflater: LayoutInflater = parent.layoutInflater

    /**
     * Replacing the entries only swaps this reference; rows already on screen keep their bound
     * data until the list asks for views again.
     */
    private lateinit var mEntries: Array<MenuItemData>

    fun setEntries(entries: Array<MenuItemData>) {
        mEntries = entries
    }

    override fun getCount(): Int {
        return mEntries.size
    }

    override fun getItem(position: Int): Any {
        return mEntries[position]
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the MenuItem's itemId, so two entries built from items with the same
        // itemId report the same id.
        return mEntries[position].item.itemId.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: Holder
        // A null convertView means no recycled row is available, so a fresh row is inflated and
        // its holder is saved in the tag; a recycled row already carries its holder, which skips
        // repeated findViewById lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.view_navigation_item, parent, false)
            holder = Holder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as Holder
        }

        holder.bind(getItem(position) as MenuItemData)

        return view
    }

    class Holder(view: View) {
        /**
         * These views are nullable so a row layout lacking any of them still binds, since bind
         * skips each missing view.
         */
        val icon: ImageView? = view.findViewById(R.id.icon)
        val title: TextView? = view.findViewById(R.id.title)
        val newLabel: TextView? = view.findViewById(R.id.new_label)

        fun bind(menuItem: MenuItemData) {
            icon?.setImageDrawable(menuItem.item.icon)
            title?.text = menuItem.item.title
            // GONE rather than INVISIBLE, so a hidden label takes no space in the row.
            newLabel?.visibility = if (menuItem.isNew)
                View.VISIBLE
            else
                View.GONE
        }
    }

    data class MenuItemData(val item: MenuItem, val isNew: Boolean)

}
