package unnamed

/**
 * The hosts of the gateway and of the topical instruments API, as the platform settings give them.
 */
class NotificationModule(private val gatewayUrl: String, private val topicalInstrumentsApiUrl: String) {
    fun getGatewayUrl(): String = gatewayUrl

    fun getTopicalInstrumentsApiUrl(): String = topicalInstrumentsApiUrl
}
