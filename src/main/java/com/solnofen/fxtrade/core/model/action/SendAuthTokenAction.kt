/*
 * An action whose payload map comes from the caller, with no typed reads.
 */
package com.solnofen.fxtrade.core.model.action

class SendAuthTokenAction(override val actionPayloadMap: Map<String, Any>): RNAction()
