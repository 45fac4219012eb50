/*
 * Sealed base for actions; each subclass supplies its own payload map.
 */
package com.solnofen.fxtrade.core.model.action

sealed class RNAction {

    abstract val actionPayloadMap: Map<String, Any>

    fun hasPayload(): Boolean = actionPayloadMap.isNotEmpty()

    fun getString(key: String): String {
        // Throws when the key is missing or its value is not a String.
        return actionPayloadMap[key] as String
    }
}
