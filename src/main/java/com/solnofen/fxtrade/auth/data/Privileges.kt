/*
 * Holds a user's privilege data as Jackson reads it from JSON, with one optional block each for
 * the live and demo environments. Each block carries integer flags and an optional
 * AccountPrivileges, which groups account lists under a fixed set of platform keys. Jackson fills
 * everything through constructor parameters, so the @param: annotations are what bind JSON names
 * to fields.
 */
package com.solnofen.fxtrade.auth.data

import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.ArrayList

/**
 * Both environments default to null, so a payload carrying only one of them leaves the other null
 * for callers to check.
 */
data class Privileges(
    @param:JsonProperty("live")
    var live: Type? = null,
    @param:JsonProperty("demo")
    var demo: Type? = null
) {
    /**
     * The aliases let userId be read from either "userId" or "ogmUserId". The flags are typed Int
     * rather than Boolean.
     */
    data class Type(
         @param:JsonAlias("userId", "ogmUserId")
         var userId: Int,
         @param:JsonProperty("divisionId")
         var divisionId: Int,
         @param:JsonProperty("registrationCompleted")
         var registrationCompleted: Int,
         @param:JsonProperty("emailValidated")
         var emailValidated: Int,
         @param:JsonProperty("agreementsOutdated")
         var agreementsOutdated: Int,
         @param:JsonProperty("canOnboardCrypto")
         var canOnboardCrypto: Int,
         @param:JsonProperty("canOnboardMt5")
         var canOnboardMt5: Int,
         @param:JsonProperty("canAccessUserInfo")
         var canAccessUserInfo: Int,
         @param:JsonProperty("canAccessUserExternalInfo")
         var canAccessUserExternalInfo: Int,
         @param:JsonProperty("canAccessPremium")
         var canAccessPremium: Int,
         @param:JsonProperty("accountPrivileges")
         var accountPrivileges: AccountPrivileges?
    )

    /**
     * Each platform section has a default empty instance, so code using these defaults gets empty
     * account lists rather than null.
     */
    data class AccountPrivileges(
        @param:JsonProperty("v20")
        var v20: V20 = V20(),
        @param:JsonProperty("crypto")
        var crypto: Crypto = Crypto(),
        @param:JsonProperty("mt5OGM")
        var mt5OGM: Mt5OGM = Mt5OGM(),
        @param:JsonProperty("mt5_ogm_live_1")
        var mt5OGMLive: Mt5OGMLive = Mt5OGMLive(),
        @param:JsonProperty("mt5")
        var mt5: Mt5 = Mt5()
    ) {
        data class V20(
            @param:JsonProperty("siteID")
            var siteID: Int? = null,
            @param:JsonProperty("accounts")
            var accounts: ArrayList<Account> = arrayListOf()
        ) {
            /**
             * aIDs is a list of integer lists, not a flat list of IDs.
             */
            data class Account(
                @param:JsonProperty("dID")
                var dID: Int,
                @param:JsonProperty("uID")
                var uID: Int,
                @param:JsonProperty("aIDs")
                var aIDs: ArrayList<ArrayList<Int>> = arrayListOf()
            )
        }

        data class Crypto(
            @param:JsonProperty("accounts")
            var accounts: ArrayList<Account> = arrayListOf()
        ) {
            data class Account(
                @param:JsonProperty("mt5UserID")
                var mt5UserID: String
            )
        }

        /**
         * Crypto, Mt5OGM and Mt5 have the same shape but stay separate types, one for each JSON
         * key.
         */
        data class Mt5OGM(
            @param:JsonProperty("accounts")
            var accounts: ArrayList<Account> = arrayListOf()
        ) {
            data class Account(
                @param:JsonProperty("mt5UserID")
                var mt5UserID: String
            )
        }

        /**
         * Bound to the JSON key "mt5_ogm_live_1", not to its Kotlin name.
         */
        data class Mt5OGMLive(
            @param:JsonProperty("accounts")
            var accounts: ArrayList<Account> = arrayListOf()
        ) {
            /**
             * The aliases accept both "dID" and "did" style spellings. uID here is a String,
             * unlike the Int uID in V20.Account, and these fields are read-only.
             */
            data class Account(
                @param:JsonAlias("dID", "did")
                val dID: Int,
                @param:JsonAlias("uID", "uid")
                val uID: String,
                @param:JsonAlias("aIDs", "aids")
                val aIDs: ArrayList<ArrayList<Int>> = arrayListOf()
            )
        }

        data class Mt5(
            @param:JsonProperty("accounts")
            var accounts: ArrayList<Account> = arrayListOf()
        ) {
            data class Account(
                @param:JsonProperty("mt5UserID")
                var mt5UserID: String
            )
        }
    }
}
