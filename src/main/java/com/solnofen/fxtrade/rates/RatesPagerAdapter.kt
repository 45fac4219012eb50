package com.solnofen.fxtrade.rates

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.j

/**
 * Holds the caller's list itself, not a copy; one page and one title per entry, in list order.
 */
class RatesPagerAdapter(fm: FragmentManager, val tabs: ArrayList<TabItem>) : j(fm) {
    override public fun e(): Int {
        return tabs.size
    }

    override public fun v(position: Int): Fragment {
        val tabItem = tabs[position]
        return VerticalRatesFragment.newInstance(tabItem.getCategory())
    }

    override public fun g(position: Int): String {
        val tab = tabs[position]
        return tab.getTitle()
    }
}
