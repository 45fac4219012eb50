package com.solnofen.fxtrade

/**
 * The phone screen's bottom tabs, in the order the pager shows them: the title (which also
 * identifies the tab type), the icon of the tab row and the container that a tab's nested screens
 * are pushed into.
 */
enum class TabDefinition(val titleRes: Int, val iconRes: Int, val containerId: Int) {
    INSTRUMENTS(R.string.instruments, R.drawable.ic_tab_instruments, R.id.nested_fragment_container),
    PORTFOLIO(R.string.portfolio, R.drawable.ic_tab_portfolio, R.id.nested_fragment_container),
    NEW_ORDER(R.string.new_order, R.drawable.ic_tab_new_order, R.id.nested_fragment_container),
    FEEDS(R.string.feeds, R.drawable.ic_tab_feeds, R.id.nested_fragment_container),
    SETTINGS(R.string.settings, R.drawable.ic_tab_settings, R.id.nested_fragment_container),
    MORE_BUTTON(R.string.more_button, R.drawable.ic_tab_more, R.id.drawer_container);

    companion object
}
