package com.solnofen.fxtrade.account

import unnamed.Database

/**
 * A trading account stored for a user and platform (table AccountInfo). An id of -1 marks a record
 * not yet stored.
 */
abstract class AccountInfo(
    val id: Long,
    val platformCode: String,
    val platformVersion: PlatformVersion,
    val userName: String,
    val accountId: String
) {
    abstract val accountNameValue: String

    val accountName: String?
        get() = accountNameValue

    abstract fun saveAccountName(db: Database, newAccountName: String?): AccountInfo

    /** The stored row id, or -1 when the insert fails. */
    fun save(db: Database): Long = AccountInfoSchema.save(db, this)

    override fun equals(other: Any?): Boolean =
        other is AccountInfo && other.id == id && other.platformCode == platformCode &&
            other.platformVersion == platformVersion && other.userName == userName &&
            other.accountId == accountId && other.accountName == accountName

    override fun hashCode(): Int = listOf(id, platformCode, platformVersion, userName, accountId, accountName).hashCode()

    /** The API generation the account was stored from; generation is the stored integer. */
    enum class PlatformVersion(val generation: Int) {
        LEGACY(1),
        V20(2);

        companion object {
            @JvmStatic
            fun fromGeneration(generation: Int): PlatformVersion =
                values().firstOrNull { it.generation == generation }
                    ?: throw IllegalArgumentException("Unknown platform generation $generation")
        }
    }

    companion object {
        @JvmStatic
        fun create(id: Long, platformCode: String, platformVersion: PlatformVersion, userName: String,
                   accountId: String, accountName: String?): AccountInfo =
            NamedAccountInfo.create(id, platformCode, platformVersion, userName, accountId, accountName)

        @JvmStatic
        fun create(platformCode: String, platformVersion: PlatformVersion, userName: String,
                   accountId: String, accountName: String?): AccountInfo =
            create(-1L, platformCode, platformVersion, userName, accountId, accountName)
    }
}
