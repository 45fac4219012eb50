/*
 * An action that takes its payload map from the caller.
 */
package com.solnofen.fxtrade.core.model.action

class ReloadApplicationAction(
    override val actionPayloadMap: Map<String, Any>
): RNAction()
