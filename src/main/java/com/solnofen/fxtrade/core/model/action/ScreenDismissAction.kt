/*
 * A screen-dismiss action that exposes one flag from its payload.
 */
package com.solnofen.fxtrade.core.model.action

class ScreenDismissAction(override val actionPayloadMap: Map<String, Any>): RNAction() {
    /**
     * Only a Boolean true counts; a missing key gives false.
     */
    fun wasSolnofenOneAccountCreated() = actionPayloadMap[SOLNOFEN_ONE_CREATED] == true
    companion object {
        const val SOLNOFEN_ONE_CREATED = "solnofenOneCreated"
    }
}
