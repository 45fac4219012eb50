/*
 * An AccountInfo that always carries a non-null account name and is built only through
 * Factory.create, whose !! rejects a null name. saveAccountName never mutates the record. It
 * builds a new one with the same id and fields plus the new name, writes that name to the row, and
 * returns the new object.
 */
package com.solnofen.fxtrade.account

import unnamed.Database

class NamedAccountInfo private constructor(id: Long,
                       platformCode: String,
                       platformVersion: AccountInfo.PlatformVersion,
                       userName: String,
                       accountId: String,
                       override val accountNameValue: String) : AccountInfo(id, platformCode, platformVersion, userName, accountId) {

    companion object Factory {
        fun create (id: Long,
                    platformCode: String,
                    platformVersion: AccountInfo.PlatformVersion,
                    userName: String,
                    accountId: String,
                    accountName: String?)
                : NamedAccountInfo {
            return NamedAccountInfo(id, platformCode, platformVersion, userName, accountId, accountName!!)
        }
    }

    override fun saveAccountName(db: Database, newAccountName: String?): NamedAccountInfo {
        val newAccountInfo = create(id, platformCode, platformVersion, userName, accountId, newAccountName!!)
        // The update is keyed on the copied id, so it only changes a row whose _ID equals this
        // record's id.
        AccountInfoTable.updateAccountName(db, newAccountInfo)
        return newAccountInfo
    }
}
