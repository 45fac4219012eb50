/*
 * Defines the AccountInfo table's columns and create statement, and maps AccountInfo objects to
 * rows and back. fromCursor reads positions 0 to 5 of a cursor queried with the columns array, so
 * that array's order and fromCursor must agree. Name updates go through updateField, which targets
 * a single row by its _ID.
 */
package com.solnofen.fxtrade.account

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns
import unnamed.Database
import unnamed.DbUtils
import unnamed.Logger

open class AccountInfoTable : AccountInfoSchema() {

    companion object {

        /**
         * Well-known column names.
         */
        val columns: Array<String> = arrayOf(
                BaseColumns._ID,
                "Platform",
                "Generation",
                "UserName",
                "AccountID",
                "AccountName")

        fun toContentValues(dao: AccountInfo) : ContentValues {
            val cv = ContentValues()
            DbUtils.putRowId(dao.id, cv)
            cv.put("Platform", dao.platformCode)
            // Stores the platform version as its integer generation; fromCursor maps it back with
            // fromGeneration.
            cv.put("Generation", dao.platformVersion.generation)
            cv.put("UserName", dao.userName)
            cv.put("AccountID", dao.accountId)
            cv.put("AccountName", dao.accountName)
            return cv
        }

        fun fromCursor(queryCursor: Cursor) : AccountInfo? {
            // Any failure, such as a null account name hitting the !! in NamedAccountInfo.create,
            // is logged and turns into null instead of propagating.
            return try {
                NamedAccountInfo.create(
                        queryCursor.getLong(0),
                        queryCursor.getString(1),
                        AccountInfo.PlatformVersion.fromGeneration(queryCursor.getInt(2)),
                        queryCursor.getString(3),
                        queryCursor.getString(4),
                        queryCursor.getString(5))
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading query result")
                null
            }
        }

        /**
         * Update the account name for a stored record
         *
         * @param [db] the DB to be updated
         * @param [dao] the account record to be updated
         */
        fun updateAccountName( db: Database, dao: AccountInfo) {
            updateField(db, dao.id, "AccountName",
                    "AccountName", dao.accountName!!)
        }

        private fun updateField(db: Database, rowId: Long, field: String,
                                columnName: String, newValue: String) {
            val whereArgs = DbUtils.buildWhereArgs(rowId, "AccountInfo", field)
            val cv = ContentValues()
            cv.put(columnName, newValue)
            // The where clause matches on _ID alone, so at most one row is changed.
            DbUtils.updateFieldLogged(db, "AccountInfo", rowId, BaseColumns._ID + " = ?", whereArgs, cv, "AccountInfo", field)
        }
    }

    /**
     * Every column except _ID is NOT NULL, so each stored account needs all five values.
     */
    override val createStatement: String = "CREATE TABLE IF NOT EXISTS AccountInfo (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY, " +
            "Platform TEXT NOT NULL, " +
            "Generation INTEGER NOT NULL,  " +
            "UserName TEXT NOT NULL, " +
            "AccountID TEXT NOT NULL, " +
            "AccountName TEXT NOT NULL" +
            ")"
}
