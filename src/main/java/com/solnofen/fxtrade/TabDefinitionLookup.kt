package com.solnofen.fxtrade

/**
 * Returns the first tab whose titleResId matches, or null if there is none.
 */
fun TabDefinition.Companion.findByTitleResId(titleResId: Int): TabDefinition? {
    TabDefinition.values().forEach {
        if (it.titleResId == titleResId) {
            return it
        }
    }
    return null
}
