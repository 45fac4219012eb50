/*
 * Supplies one VerticalRatesFragment per tab, created from the tab's category and titled with the
 * tab's title; count and positions read straight from the shared tab list.
 */
package com.solnofen.fxtrade.rates

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RatesPagerAdapter(fm: FragmentManager, val tabs: ArrayList<TabItem>) : FragmentStatePagerAdapter(fm) {
    override public fun getCount(): Int {
        return tabs.size
    }

    override public fun getItem(position: Int): Fragment {
        val tabItem = tabs[position]
        return VerticalRatesFragment.newInstance(tabItem.category)
    }

    override public fun getPageTitle(position: Int): String {
        val tab = tabs[position]
        return tab.title
    }
}
