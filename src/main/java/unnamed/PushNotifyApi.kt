package unnamed

import com.solnofen.fxtrade.core.network.model.pushnotify.PushNotifyRegisterRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The push notification service (Retrofit): registers or removes a device token for accounts.
 */
interface PushNotifyApi {
    @POST("pushnotify/v1/subscribe")
    suspend fun subscribe(@Body request: PushNotifyRegisterRequest)

    @POST("pushnotify/v1/unsubscribe")
    suspend fun unsubscribe(@Body request: PushNotifyRegisterRequest)
}
