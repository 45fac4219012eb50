/*
 * An action that carries no payload, so hasPayload returns false.
 */
package com.solnofen.fxtrade.core.model.action

class CryptoAccountCreatedAction: RNAction() {
    override val actionPayloadMap = emptyMap<String, Any>()
}
