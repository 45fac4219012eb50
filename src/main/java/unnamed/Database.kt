/*
 * Opens the named SQLite file at schema version VERSION and builds its tables from the listed
 * schema objects. The helper opens the file on the first readableDatabase or writableDatabase
 * access, and that is when onCreate runs for a new file or onUpgrade for an older version. The
 * query and write helpers forward to those handles, so the first of them called does the opening.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.solnofen.fxtrade.account.AccountInfoTable

/**
 * The app's SQLite database: the stored accounts (AccountInfo) and each account's quote
 * instruments (QuoteInstruments).
 */
class Database(context: Context, name: String) : SQLiteOpenHelper(context, name, null, VERSION) {

    /**
     * Schemas are processed in array order, so AccountInfoTable's statements always run before
     * QuoteInstrumentSchema's.
     */
    private val schemas: Array<SchemaMigration> = arrayOf(AccountInfoTable(), QuoteInstrumentSchema())

    override fun onCreate(db: SQLiteDatabase) {
        for (schema in schemas) {
            db.execSQL(schema.createStatement)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        for (schema in schemas) {
            // Each table's create statement runs before its upgrade statements, so those
            // statements can assume the table exists. This requires a create statement that does
            // not fail when the table is already there.
            db.execSQL(schema.createStatement)
            for (statement in schema.getUpgradeStatements(oldVersion, newVersion)) {
                db.execSQL(statement)
            }
        }
    }

    fun query(table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?,
              orderBy: String?): Cursor =
        readableDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy)

    /**
     * Each ? in sql takes the next entry of selectionArgs in order.
     */
    fun rawQuery(sql: String, selectionArgs: Array<String?>?): Cursor =
        readableDatabase.rawQuery(sql, selectionArgs)

    /** The new row id, or -1 on failure. */
    fun insert(table: String, values: ContentValues): Long = writableDatabase.insert(table, null, values)

    /**
     * Returns the number of rows changed.
     */
    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        writableDatabase.update(table, values, whereClause, whereArgs)

    /**
     * Returns the number of rows deleted, widened to Long.
     */
    fun delete(table: String, whereClause: String?, whereArgs: Array<String?>?): Long =
        writableDatabase.delete(table, whereClause, whereArgs).toLong()

    companion object {
        // A new file is created directly at this version. Raising it makes the helper call
        // onUpgrade on an existing file, with the stored version as oldVersion and this one as
        // newVersion.
        const val VERSION = 1
    }
}
