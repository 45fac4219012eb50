package unnamed

import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.model.User
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformAccount
import com.solnofen.fxtrade.core.network.model.gateway.UniversalPlatformUser
import com.solnofen.fxtrade.sdk.Division

/** The gateway's user as the app's model. */
fun UniversalPlatformUser.toUser(): User =
    User(id, email, name, Division.fromId(division.value), accounts.map { it.toTradingAccount() })

fun UniversalPlatformAccount.toTradingAccount(): TradingAccount =
    TradingAccount(
        id,
        fund.value,
        TradingAccount.ServerType.valueOf(accountType.name),
        tags,
        Division.fromId(division.value),
    )
