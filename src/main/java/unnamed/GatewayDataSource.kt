package unnamed

import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser

/**
 * The gateway's user endpoint (the user and its trading accounts).
 */
interface GatewayDataSource {
    suspend fun getUser(): UniversalPlatformUser
}
