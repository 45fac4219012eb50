/*
 * Builds React Native bridge maps shaped as Redux actions and hands each one to ReduxStore's
 * dispatchEvent. Every function makes fresh maps, sets a "type" string, and either puts its fields
 * at the top level or nests them under "payload" or another named key. The functions share no
 * state and can be called in any order. A few compute what they send: the candle alignment comes
 * from the device time zone or SettingsFragment.findAlignment, the selected account is flattened
 * from a TradingAccount, and the trade-default overrides are read from Resources through RiskRule.
 */
@file:JvmName("ReduxActionsKt")

package com.solnofen.fxtrade.reactnative

import android.content.res.Resources
import com.facebook.react.bridge.Arguments
import com.solnofen.fxtrade.RiskRule
import com.solnofen.fxtrade.SettingsFragment
import com.solnofen.fxtrade.core.model.TradingAccount
import unnamed.Logger
import java.util.TimeZone

fun ReduxStore.Companion.accountSwitcherDismissed() {
    val action = Arguments.createMap()
    action.putString("type", "RN_ACCOUNT_SWITCHER_DISMISSED")
    dispatchEvent(action)
}

fun ReduxStore.Companion.accountSwitcherOpened() {
    val action = Arguments.createMap()
    action.putString("type", "RN_ACCOUNT_SWITCHER_OPENED")
    dispatchEvent(action)
}

fun ReduxStore.Companion.appForeground() {
    val action = Arguments.createMap()
    action.putString("type", "APP_FOREGROUND")
    dispatchEvent(action)
}

/**
 * The token and claims go in a nested payload map, while authSucceeded puts its token and exp
 * straight on the action.
 */
fun ReduxStore.Companion.authResponse(token: String, claims: String) {
    Logger.log("CheckCryptoToken ReduxStore.Companion.authResponse")
    val payload = Arguments.createMap()
    payload.putString("accessToken", token)
    payload.putString("idTokenClaims", claims)
    val action = Arguments.createMap()
    action.putString("type", "AUTH_RESPONSE")
    action.putMap("payload", payload)
    dispatchEvent(action)
}

/**
 * exp is sent as an Int on the action itself, next to the token, with no payload wrapper.
 */
fun ReduxStore.Companion.authSucceeded(token: String, exp: Int) {
    Logger.log("CheckCryptoToken ReduxStore.Companion.authenticate")
    val action = Arguments.createMap()
    action.putString("type", "AUTH_SUCCEEDED")
    action.putString("token", token)
    action.putInt("exp", exp)
    dispatchEvent(action)
}

fun ReduxStore.Companion.refreshTodaysOpeningPrices(accountID: String) {
    val action = Arguments.createMap()
    action.putString("type", "QUOTES_REFRESH_TODAYS_OPENING_PRICES")
    action.putString("accountID", accountID)
    dispatchEvent(action)
}

fun ReduxStore.Companion.screenDidDismiss() {
    val action = Arguments.createMap()
    action.putString("type", "SCREEN_DID_DISMISS")
    dispatchEvent(action)
}

fun ReduxStore.Companion.userSetEnvironment(environment: String, flavour: String) {
    val action = Arguments.createMap()
    action.putString("type", "USER_SET_ENVIRONMENT")
    action.putString("environment", environment)
    action.putString("flavour", flavour)
    dispatchEvent(action)
}

/**
 * The result string is sent as payload.status.
 */
fun ReduxStore.Companion.cardScanFinished(result: String) {
    val payload = Arguments.createMap()
    payload.putString("status", result)
    val action = Arguments.createMap()
    action.putString("type", "CARD_SCAN_FINISHED")
    action.putMap("payload", payload)
    dispatchEvent(action)
}

/**
 * This sends the same CARD_SCAN_FINISHED type as cardScanFinished, so a reducer can only tell
 * failure apart by payload.errorMessage being present instead of payload.status.
 */
fun ReduxStore.Companion.cardScanFailed(result: String) {
    val payload = Arguments.createMap()
    payload.putString("errorMessage", result)
    val action = Arguments.createMap()
    action.putString("type", "CARD_SCAN_FINISHED")
    action.putMap("payload", payload)
    dispatchEvent(action)
}

fun ReduxStore.Companion.userSetSharedSettings(candleTimeKey: String) {
    val action = Arguments.createMap()
    action.putString("type", "USER_SET_SHARED_SETTINGS")
    val sharedProfilesSettings = Arguments.createMap()
    // The key "local_time_zone" gives hour 0 in the device's default zone id. Any other key is
    // resolved by SettingsFragment.findAlignment, whose hour and zone are copied as they are.
    if (candleTimeKey == "local_time_zone") {
        sharedProfilesSettings.putInt("dailyCandleAlignHour", 0)
        sharedProfilesSettings.putString(
            "candleAlignTimezone",
            TimeZone.getDefault().id
        )
    } else {
        val alignment = SettingsFragment.findAlignment(candleTimeKey)
        sharedProfilesSettings.putInt("dailyCandleAlignHour", alignment.hour)
        sharedProfilesSettings.putString("candleAlignTimezone", alignment.timeZone)
    }
    // Both branches fill the same two keys, so the action shape stays the same whichever path was
    // taken.
    action.putMap("sharedProfilesSettings", sharedProfilesSettings)
    dispatchEvent(action)
}

fun ReduxStore.Companion.userSetPreferences(theme: String) {
    val preferences = Arguments.createMap()
    preferences.putString("theme", theme)
    val action = Arguments.createMap()
    action.putString("type", "USER_SET_PREFERENCES")
    action.putMap("preferences", preferences)
    dispatchEvent(action)
}

/**
 * The discriminator sits at the top level of the action. Everything else goes under payload.
 */
fun ReduxStore.Companion.setSearchParams(
    discriminator: String,
    status: String,
    objId: String?,
    token: String?,
    payerID: String?
) {
    val payload = Arguments.createMap()
    payload.putString("status", status)
    // Only the exact status "success" adds objid, token and PayerID. Any other status sends the
    // status alone, so the nullable arguments are ignored in that case.
    if (status == "success") {
        payload.putString("objid", objId)
        payload.putString("token", token)
        payload.putString("PayerID", payerID)
    }

    val action = Arguments.createMap()
    action.putString("type", "SET_SEARCH_PARAMS")
    action.putString("discriminator", discriminator)
    action.putMap("payload", payload)
    Logger.log("setSearchParams %s", action.toString())
    dispatchEvent(action)
}

/**
 * The map named payload is the action itself. The account fields go under "account", with division
 * sent as its Int value rather than as the enum.
 */
fun ReduxStore.Companion.setSelectedAccount(account: TradingAccount) {
    val payload = Arguments.createMap()
    val args = Arguments.createMap()
    args.putString("id", account.id)
    args.putString("type", account.accountType)
    args.putString("fund", account.fund)
    args.putInt("division", account.division.value)
    payload.putString("type", "SET_SELECTED_ACCOUNT")
    payload.putMap("account", args)
    dispatchEvent(payload)
}

// Override/TradeDefaults
fun ReduxStore.Companion.setLocalOverrideTradeDefaults(res: Resources) {
    // The overrides come from RiskRule.toWritableMap(res) and are placed under overridesMap
    // unchanged.
    val payload = Arguments.createMap()
    val overrides = RiskRule.toWritableMap(res)
    payload.putString("type", "LOCAL_OVERRIDE_SET_TRADE_DEFAULTS")
    payload.putMap("overridesMap", overrides)
    dispatchEvent(payload)
}
