package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.provider.BaseColumns

/**
 * Small helpers shared by the table classes.
 */
object DbUtils {

    /** An id of -1 marks a record not yet stored: the database then assigns one. */
    @JvmStatic
    fun putRowId(id: Long, values: ContentValues) {
        if (id != -1L) {
            values.put(BaseColumns._ID, id)
        }
    }

    @JvmStatic
    fun close(cursor: Cursor?) {
        try {
            cursor?.close()
        } catch (e: Exception) {
            Logger.error(e, "Caught exception closing cursor")
        }
    }

    /** The arguments of a "_id = ?" clause; table and field name the update in the log. */
    @JvmStatic
    fun buildWhereArgs(rowId: Long, table: String, field: String): Array<String> = arrayOf(rowId.toString())

    /** Updates one row and logs when the update did not hit exactly that row. */
    @JvmStatic
    fun updateFieldLogged(db: Database, table: String, rowId: Long, whereClause: String,
                          whereArgs: Array<String>, values: ContentValues, daoName: String, field: String) {
        val count = db.update(table, values, whereClause, whereArgs)
        if (count != 1) {
            Logger.error("Updating %s.%s of row %s affected %s rows", daoName, field, rowId, count)
        }
    }
}
