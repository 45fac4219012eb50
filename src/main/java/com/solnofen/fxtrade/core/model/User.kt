/*
 * Holds a user with their trading accounts and converts it to UserData.
 */
package com.solnofen.fxtrade.core.model

import com.solnofen.fxtrade.sdk.Division
import unnamed.UserData

data class User(
    val id: String,
    val email: String,
    val name: String,
    val division: Division,
    val accounts: List<TradingAccount>
) {
    /**
     * The v20 username is passed through as is, and the division id is converted to an unsigned
     * integer.
     */
    fun toUserData(v20username: String? = null): UserData =
        UserData(
            id,
            email,
            v20username,
            division.id.toUInt()
        )
}
