/*
 * Returns the first TabDefinition whose titleRes matches the given id, or null.
 */
@file:JvmName("TabDefinitionLookup")

package com.solnofen.fxtrade

fun TabDefinition.Companion.findByTitleResId(titleResId: Int): TabDefinition? {
    TabDefinition.values().forEach {
        if (it.titleRes == titleResId) {
            return it
        }
    }
    return null
}
