/*
 * Describes one trading account and works out its flags and category string once, at construction,
 * from the server type and tags. The flags build on each other in order: isMT5 feeds
 * isSolnofenOne, and both feed accountType.
 */
package com.solnofen.fxtrade.core.model

import com.solnofen.fxtrade.core.model.TradingAccount.ServerType.*
import com.solnofen.fxtrade.sdk.Division

data class TradingAccount(
    val id: String,
    val fund: String,
    val serverType: ServerType,
    val tags: List<String>,
    val division: Division = Division.NONE
) {

    enum class ServerType {
        MT5,
        MT5_DEMO,
        TMS,
        TMS_DEMO,
        OJ,
        OJ_DEMO,
        V20,
        V20_DEMO
    }

    val isLive = serverType in arrayOf(MT5, TMS, V20)
    val isDemo = !isLive
    val isMT5 = serverType in arrayOf(MT5, MT5_DEMO, TMS, TMS_DEMO)
    /**
     * OJ and OJ_DEMO count as V20 here, since every type outside MT5 and TMS does.
     */
    val isV20 = !isMT5
    val isSpotCrypto = tags.contains(Tags.OC_CRYPTO_ACCOUNT)
    private val isOGM = tags.contains(Tags.OGM_ACCOUNT)
    private val isSolnofenOne = tags.contains(Tags.SOLNOFEN_ONE_ACCOUNT) || (isMT5 && !isSpotCrypto && !isOGM)

    /**
     * Branch order settles overlaps: a TMS_DEMO account with no tags is also Solnofen One, yet it
     * yields "OTMS" because that branch is checked first.
     */
    val accountType = when {
        isSpotCrypto -> "CRYPTO"
        isOGM -> "OGM"
        !isMT5 -> "V20"
        (serverType == TMS || serverType == TMS_DEMO) -> "OTMS"
        isSolnofenOne -> "OEL"
        isMT5 -> "MT5"
        else -> "UNKNOWN"
    }

    object Tags {
        const val OGM_ACCOUNT = "OGM"
        const val SOLNOFEN_ONE_ACCOUNT = "SOLNOFEN_ONE"
        const val OC_CRYPTO_ACCOUNT = "PAXOS"
    }
}
