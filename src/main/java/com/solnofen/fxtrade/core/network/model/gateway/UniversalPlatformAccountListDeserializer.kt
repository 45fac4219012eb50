package com.solnofen.fxtrade.core.network.model.gateway

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.node.ArrayNode
import unnamed.CrashlyticsLogger

/**
 * Parses each element on its own, so one malformed account drops only that entry, not the whole
 * list. The result may be empty.
 */
class UniversalPlatformAccountListDeserializer : JsonDeserializer<List<UniversalPlatformAccount>>() {
  override fun deserialize(p: JsonParser, ctxt: DeserializationContext): List<UniversalPlatformAccount> {
    val result = ArrayList<UniversalPlatformAccount>()
    val codec = p.codec
    // A non-array value throws here, outside the per-entry catch.
    val node = codec.readTree<TreeNode>(p) as ArrayNode
    // Accounts that fail to parse are logged and skipped
    for (subNode in node) {
      try {
        // A null result fails the !! and is caught below, so it is skipped.
        val account = codec.treeToValue(subNode, UniversalPlatformAccount::class.java)!!
        result.add(account)
      } catch (e: Exception) {
        CrashlyticsLogger.instance.logError(e, "Cannot deserialize account")
      }
    }
    return result
  }
}
