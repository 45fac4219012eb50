package unnamed

import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser
import retrofit2.http.GET

/**
 * The gateway's user endpoint (Retrofit): the signed-in user and the trading accounts it holds.
 */
interface GatewayApi {
    @GET("gateway/v1/user")
    suspend fun getUser(): UniversalPlatformUser
}
