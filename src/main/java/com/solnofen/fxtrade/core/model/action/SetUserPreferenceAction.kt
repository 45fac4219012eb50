/*
 * A preference action whose payload may carry a theme.
 */
package com.solnofen.fxtrade.core.model.action

class SetUserPreferenceAction(
    override val actionPayloadMap: Map<String, Any>
): RNAction() {

    /**
     * Any theme other than exactly "light", or no theme at all, reads as not light.
     */
    fun isLightTheme(): Boolean = actionPayloadMap[THEME_FIELD] == LIGHT_THEME

    companion object {
        const val THEME_FIELD = "theme"
        const val LIGHT_THEME = "light"
    }
}
