package com.solnofen.analytics.actions

import unnamed.AnalyticsEvent

/**
 * Where the remote config in use came from after the start-up fetch.
 */
class RemoteConfigFetchEvent(val source: Source) : AnalyticsEvent("remote_config_fetch") {
    enum class Source { REMOTE, DEFAULT, CACHE }

    override val params: Map<String, Any?> = mapOf("source" to source.name)
}
