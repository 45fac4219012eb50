/*
 * Holds the lookups and save logic for the AccountInfo table, and declares no upgrade statements
 * for any version pair. findAccount and findAccountsByUser query by account id or user name
 * together with the platform code. They turn rows into objects through
 * AccountInfoTable.fromCursor, log and swallow any exception, and close the cursor in finally.
 * save first looks for a stored row with the same platform and account id, updating its name if it
 * differs, and inserts only when no such row exists.
 */
package com.solnofen.fxtrade.account

import android.database.Cursor
import unnamed.Database
import unnamed.DbUtils
import unnamed.Logger
import unnamed.SchemaMigration

abstract class AccountInfoSchema : SchemaMigration {

    override fun getUpgradeStatements(oldVersion: Int, newVersion: Int): Array<String> {
        return emptyArray()
    }

    companion object {

        /**
         * Returns the first matching row or null; a query failure is logged and also yields null,
         * so callers cannot tell an error from no match.
         */
        private fun findAccount(db: Database, platformCode: String, accountId: String): AccountInfo? {
            var cursor: Cursor? = null
            var accountInfo: AccountInfo? = null
            try {
                cursor = db.query(
                        "AccountInfo",
                        AccountInfoTable.columns,
                        "AccountID = ? AND " +
                                "Platform = ?",
                        arrayOf(accountId, platformCode), null)
                if (cursor.moveToFirst()) {
                    accountInfo = AccountInfoTable.fromCursor(cursor)
                }
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading account info")
            } finally {
                DbUtils.close(cursor)
            }
            return accountInfo
        }

        /**
         * Return an array of accounts associated with a given user.
         *
         * @param db the database.
         * @param userName the user name.
         * @return an array of accounts.
         */
        fun findAccountsByUser(db: Database, platformCode: String, userName: String): Array<AccountInfo> {
            var cursor: Cursor? = null
            val accountInfoList = ArrayList<AccountInfo>()
            try {
                cursor = db.query(
                        "AccountInfo",
                        AccountInfoTable.columns,
                        "UserName = ? AND " +
                                "Platform = ?",
                        arrayOf(userName, platformCode), null)

                // Rows that fromCursor cannot convert are skipped, so the result can be shorter
                // than the row count; if an exception occurs mid-loop, the accounts read so far
                // are still returned.
                if (cursor.moveToFirst()) {
                    do {
                        val accountInfo = AccountInfoTable.fromCursor(cursor)
                        if (accountInfo != null) {
                            accountInfoList.add(accountInfo)
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading accounts")
            } finally {
                DbUtils.close(cursor)
            }
            return accountInfoList.toTypedArray()
        }

        fun save(db: Database, dao: AccountInfo): Long {
            if (dao.id == -1L) {
                findAccount(db, dao.platformCode, dao.accountId)?.let {
                    if (it.accountName != dao.accountName) {
                        // Writes the new name to the stored row's id; a null name in dao throws
                        // here.
                        it.saveAccountName(db, dao.accountName!!)
                    }
                    return it.id
                }
            }
            // Platform plus account id acts as a natural key: on a match, the stored row id is
            // returned instead of inserting a duplicate.
            findAccount(db, dao.platformCode, dao.accountId)?.let {
                if (it.accountName != dao.accountName) {
                    it.saveAccountName(db, dao.accountName!!)
                }
                return it.id
            }
            // Returns the new row id from insert, or -1 if insert throws.
            return try {
                db.insert("AccountInfo", AccountInfoTable.toContentValues(dao))
            } catch (e: Exception) {
                Logger.error(e, "Caught exception saving AccountInfo")
                -1L
            }
        }
    }

}
