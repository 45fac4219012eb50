package com.solnofen.fxtrade.rates

import android.graphics.drawable.Drawable
import com.solnofen.fxtrade.sdk.Instrument.Category

/**
 * Used in instrument selection as a way of displaying tabs.
 * */

data class TabItem(val category: Category, val title: String, val icon: Drawable? = null) {
    companion object {
        /**
         *
         * Used for showing a tab with a text title.
         *
         *
         * @param category category of Instruments displayed in this tab
         * @param title text title
         * @return [TabItem] instance
         *
         */
        @JvmStatic
        fun createTab(category: Category, title: String): TabItem {
            return TabItem(category, title, null)
        }

        /**
         *
         * Used for showing a tab with an image instead of text.
         *
         *
         * @param icon image to fill the tab as a [Drawable]
         * @return [TabItem] instance
         *
         */
        @JvmStatic
        fun createIconTab(icon: Drawable): TabItem {
            // Icon tabs are always tied to Category.SEARCH and given an empty title, so the
            // category argument is not taken from the caller.
            return TabItem(Category.SEARCH, "", icon)
        }
    }
}
