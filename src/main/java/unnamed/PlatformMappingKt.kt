/*
 * Converts gateway user and account models into the app's User and TradingAccount models. toUser
 * copies the scalar fields directly and hands the division and every account to the other mappers,
 * which translate enum values one to one.
 */
package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.model.User
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformAccount
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser
import com.solnofen.fxtrade.sdk.Division

fun UniversalPlatformUser.toUser(): User =
    User(
        id = this.id,
        email = this.email,
        name = this.name,
        division = this.division.toDivision(),
        accounts = this.accounts.map { it.toTradingAccount() },
    )

/**
 * Several values change name on the way, such as CANADA to OCAN and OJ_CORPORATE to OJ_CORP; OT
 * and any value not listed here both become NONE.
 */
fun UniversalPlatformUser.Division.toDivision(): Division =
    when (this) {
        UniversalPlatformUser.Division.OC -> Division.OC
        UniversalPlatformUser.Division.CANADA -> Division.OCAN
        UniversalPlatformUser.Division.OAP -> Division.OAP
        UniversalPlatformUser.Division.OEL -> Division.OEL
        UniversalPlatformUser.Division.TEST -> Division.TEST
        UniversalPlatformUser.Division.ECP -> Division.OC_ECP
        UniversalPlatformUser.Division.OAP_CFD -> Division.OAP_CFD
        UniversalPlatformUser.Division.OCI -> Division.OC_INT
        UniversalPlatformUser.Division.OJ_NON_CORPORATE -> Division.OJ
        UniversalPlatformUser.Division.OJ_CORPORATE -> Division.OJ_CORP
        UniversalPlatformUser.Division.OAU -> Division.OAU
        UniversalPlatformUser.Division.OEM -> Division.OEM
        UniversalPlatformUser.Division.OGM -> Division.OGM
        UniversalPlatformUser.Division.OT -> Division.NONE
        else -> Division.NONE
    }

/**
 * There is no else branch, so this when must cover every Type value; adding a value without a
 * branch stops compilation.
 */
fun UniversalPlatformAccount.Type.toServerType(): TradingAccount.ServerType =
    when (this) {
        UniversalPlatformAccount.Type.MT5 -> TradingAccount.ServerType.MT5
        UniversalPlatformAccount.Type.MT5_DEMO -> TradingAccount.ServerType.MT5_DEMO
        UniversalPlatformAccount.Type.TMS -> TradingAccount.ServerType.TMS
        UniversalPlatformAccount.Type.TMS_DEMO -> TradingAccount.ServerType.TMS_DEMO
        UniversalPlatformAccount.Type.OJ -> TradingAccount.ServerType.OJ
        UniversalPlatformAccount.Type.OJ_DEMO -> TradingAccount.ServerType.OJ_DEMO
        UniversalPlatformAccount.Type.V20 -> TradingAccount.ServerType.V20
        UniversalPlatformAccount.Type.V20_DEMO -> TradingAccount.ServerType.V20_DEMO
    }

/**
 * The fund is unwrapped to its value, tags pass through unchanged, and the account's division goes
 * through the same toDivision mapping as the user's.
 */
fun UniversalPlatformAccount.toTradingAccount(): TradingAccount =
    TradingAccount(
        id = id,
        fund = fund.value,
        serverType = accountType.toServerType(),
        tags = this.tags,
        division = this.division.toDivision(),
    )
