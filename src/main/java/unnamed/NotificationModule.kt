package unnamed

/**
 * The hosts of the gateway and of the topical instruments API, as the platform settings give them
 * (read at each call where they are given as functions).
 */
class NotificationModule(private val gatewayUrl: () -> String, private val topicalInstrumentsApiUrl: () -> String) {
    constructor(gatewayUrl: String, topicalInstrumentsApiUrl: String) : this({ gatewayUrl }, { topicalInstrumentsApiUrl })

    fun getGatewayUrl(): String = gatewayUrl()

    fun getTopicalInstrumentsApiUrl(): String = topicalInstrumentsApiUrl()
}
