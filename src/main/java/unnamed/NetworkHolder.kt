/*
 * Builds and holds optional API clients for two backends. The builder collects URLs and tokens,
 * creates each network manager only when its inputs are present, wraps it in a
 * RequestCoalescingNetworkManager and passes both to the holder. The holder then picks the candles
 * network once, at construction, by matching session ids against the configured name.
 */
package unnamed

import android.content.Context
import com.solnofen.fxtrade.sdk.network.network.LimboV20NetworkManager
import com.solnofen.fxtrade.sdk.network.openapi.OpenNetworkManager
import com.solnofen.fxtrade.sdk.session.SessionManager

class NetworkHolder(
    val v20Network: ApiService?,
    val openNetwork: ApiService?,
    candlesNetworkName: String?
) {
    class Builder(
        private val appContext: Context,
        private val sessionManager: SessionManager,
        private val instance: Int,
        private val appVersionName: String,
        private val isTablet: Boolean,
        private val networkStack: NetworkStack
    ) {
        /**
         * All inputs start null; each setter overwrites its value and returns the builder for
         * chaining, and the nullable setters can reset a value to null.
         */
        private var v20Url: String? = null
        private var v20Token: String? = null
        private var openUrl: String? = null
        private var candlesNetworkName: String? = null
        private var limboAuthToken: String? = null

        fun setV20Url(value: String?): Builder {
            this.v20Url = value
            return this
        }

        fun setV20Token(value: String?): Builder {
            this.v20Token = value
            return this
        }

        fun setLimboAuthToken(value: String): Builder {
            this.limboAuthToken = value
            return this
        }

        fun setOpenUrl(value: String?): Builder {
            this.openUrl = value
            return this
        }

        fun setCandlesNetworkName(value: String): Builder {
            this.candlesNetworkName = value
            return this
        }

        /**
         * The v20 manager is made only when both v20Url and v20Token are set; in that case
         * limboAuthToken must also have been set, or the !! throws a NullPointerException.
         */
        fun build(): NetworkHolder {
            val v20Network = v20Url
                ?.let { url ->
                    v20Token?.let { token ->
                        LimboV20NetworkManager(
                            context = appContext,
                            sessionManager = sessionManager,
                            platformType = instance,
                            url = url,
                            streamingUrl = token,
                            appVersion = appVersionName,
                            isTablet = isTablet,
                            networkStack = networkStack,
                            authToken = limboAuthToken!!,
                        )
                    }
                }
                ?.let { RequestCoalescingNetworkManager(it) }

            // The open manager needs only openUrl; without it openNetwork is null.
            val openNetwork = this.openUrl
                ?.let {
                    OpenNetworkManager(
                        context = appContext,
                        sessionManager = sessionManager,
                        platformType = instance,
                        url = it,
                        networkStack = networkStack,
                    )
                }
                ?.let { RequestCoalescingNetworkManager(it) }

            return NetworkHolder(v20Network, openNetwork, this.candlesNetworkName)
        }
    }


    /**
     * Evaluated once, checking v20 before open, so v20 wins when both match and no match gives
     * null; a null name matches a null entry, so with v20Network null the result is null at once.
     */
    val candlesNetwork: ApiService? = listOf(v20Network, openNetwork)
        .find { it?.sessionId == candlesNetworkName }

    /**
     * Rebuilt on every read, in v20-then-open order, and may contain nulls.
     */
    val networks: List<ApiService?>
        get() = listOf(v20Network, openNetwork)
}
