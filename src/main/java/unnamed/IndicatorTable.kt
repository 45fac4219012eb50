/*
 * Defines the Indicator table, which holds one encoded value per chart row, and maps
 * ChartIndicator objects to and from its rows. Lookups take the first row for a chart. Saves
 * without an id borrow the stored row's id, so the insert targets that row. Every failure is
 * logged and returned as null or -1.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import com.solnofen.fxtrade.lib.appdao.ChartIndicator

class IndicatorTable : SchemaMigration {
    /**
     * The cascade deletes a chart's indicators when its ChartInstance row is deleted.
     */
    private val createSql =
        "CREATE TABLE IF NOT EXISTS Indicator (_id INTEGER PRIMARY KEY, ChartID INTEGER NOT NULL, EncodedValue TEXT, FOREIGN KEY(ChartID) REFERENCES ChartInstance(_id) ON DELETE CASCADE)"

    override val createStatement: String get() = createSql

    /**
     * No version pair has upgrade steps, so schema changes here need new statements.
     */
    override fun getUpgradeStatements(oldVersion: Int, newVersion: Int): Array<String> = arrayOf()

    companion object IndicatorDao {
        // The order must match the positional reads 0, 1 and 2 in toIndicator.
        val columns = arrayOf(
            "_id",
            "ChartID",
            "EncodedValue"
        )

        @JvmStatic
        fun toContentValues(dao: ChartIndicator): ContentValues {
            val values = ContentValues()

            DbUtils.putRowId(dao.id, values)
            values.put("ChartID", dao.chartInstanceId)
            values.put("EncodedValue", dao.encodedValue)

            return values
        }

        @JvmStatic
        fun toIndicator(queryCursor: Cursor, chartId: Long): ChartIndicator? {
            return try {
                // Columns are read by position, so the cursor must use the projection from
                // columns. chartId is used only in the log message.
                ChartIndicator(queryCursor.getLong(0), queryCursor.getLong(1), queryCursor.getString(2))
            } catch (e: Exception) {
                Logger.e(e, "Caught exception loading query result for chart ID %s", chartId)
                null
            }
        }

        fun findIndicator(db: Database, chartId: Long): ChartIndicator? {
            var result: ChartIndicator? = null
            var cursor: Cursor? = null

            try {
                cursor = db.query(
                    "Indicator",
                    columns,
                    "ChartID = ?",
                    arrayOf(chartId.toString()),
                    null
                )

                // Only the first matching row is used, and no row leaves the result null.
                if (cursor.moveToFirst()) {
                    result = toIndicator(cursor, chartId)
                }
            } catch (e: Exception) {
                Logger.e(e, "Caught exception loading indicator for chart %s", chartId)
            } finally {
                // Runs on success and on failure, including when the query threw before the cursor
                // was assigned.
                DbUtils.close(cursor)
            }

            return result
        }

        fun save(db: Database, dao: ChartIndicator): Long {
            // Without an id, reuse the id of the indicator already stored for this chart
            val existing = if (dao.id > -1L) dao else findIndicator(db, dao.chartInstanceId)
                ?.let { ChartIndicator(it.id, dao.chartInstanceId, dao.encodedValue) }

            return try {
                // existing is null only when dao has no id and no row exists for its chart, so dao
                // is inserted as given. For example, dao with id -1 and chart 7, with row 12
                // already stored for chart 7, is written as id 12, chart 7 and the new value.
                db.insert("Indicator", toContentValues(existing ?: dao))
            } catch (e: Exception) {
                Logger.e(e, "Caught exception saving indicator %s for chart %s", dao.id, dao.chartInstanceId)
                -1
            }
        }
    }
}
