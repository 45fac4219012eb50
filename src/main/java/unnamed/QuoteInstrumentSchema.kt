/*
 * Defines the QuoteInstruments table and maps QuoteInstrument objects to and from its rows. Each
 * lookup queries with the shared COLUMNS projection, passes rows to readRow, and closes the cursor
 * in a finally block. Lookup failures are logged and become null or a partial result instead of
 * propagating. upsert keys rows on the symbol, account and platform triple: it finds an existing
 * row through findBySymbol and changes only its Position, or inserts through toContentValues when
 * no row matches. delete, by contrast, throws unless exactly one row matches.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor

class QuoteInstrumentSchema: SchemaMigration {
    /**
     * No upgrade statements are returned for any version pair, so a version change leaves the
     * table as it was created.
     */
    override fun getUpgradeStatements(oldVersion: Int, newVersion: Int): Array<String> {
        return arrayOf()
    }

    override val createStatement: String = CREATE_SQL
    companion object {
        private const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS QuoteInstruments (" +
                "_id INTEGER PRIMARY KEY, Platform TEXT NOT NULL, AccountID TEXT NOT NULL, " +
                "Symbol TEXT NOT NULL, Position INTEGER NOT NULL)"
        /**
         * Order matters here: readRow reads columns by index 0 to 4, so this array must keep the
         * same order as the fields it reads.
         */
        val COLUMNS: Array<String> = arrayOf("_id", "Platform", "AccountID", "Symbol", "Position")

        fun toContentValues(dao: QuoteInstrument): ContentValues {
            val values = ContentValues()
            DbUtils.putRowId(dao.id, values)
            values.put("Platform", dao.platform)
            values.put("AccountID", dao.accountId)
            values.put("Symbol", dao.symbol)
            values.put("Position", dao.position)
            return values
        }

        /**
         * Returns null both when no row matches and when the query or cursor throws. No sort order
         * is passed, so if several rows share the triple, the database decides which one is first.
         */
        fun findBySymbol(db: Database, platformCode: String, accountId: String, symbol: String): QuoteInstrument? {
            var instrument: QuoteInstrument? = null
            var instrumentCursor: Cursor? = null
            try {
                instrumentCursor = db.query(
                    "QuoteInstruments", COLUMNS
                    , "Symbol = ? AND AccountID = ? AND Platform = ?", arrayOf(symbol, accountId, platformCode)
                    , null)

                if (instrumentCursor.moveToFirst()) {
                    instrument = readRow(instrumentCursor)
                }
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading instruments")
            } finally {
                DbUtils.close(instrumentCursor)
            }
            return instrument
        }

        /**
         * Rows come back ordered by Position, then Symbol. Rows that readRow cannot read are
         * skipped. If the query throws partway through, the rows gathered so far are still
         * returned.
         */
        fun findAll(db: Database, platformCode: String, accountId: String): Array<QuoteInstrument> {
            val instruments: MutableList<QuoteInstrument> = ArrayList()
            var instrumentCursor: Cursor? = null
            try {
                instrumentCursor = db.query(
                    "QuoteInstruments", COLUMNS
                    , "AccountID = ? AND Platform = ?", arrayOf(accountId, platformCode)
                    , "Position ASC, Symbol ASC")

                if (instrumentCursor.moveToFirst()) {
                    do {
                        val instrument: QuoteInstrument? = readRow(instrumentCursor)
                        instrument?.let { instruments.add(it) }
                    } while (instrumentCursor.moveToNext())
                }
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading instruments")
            } finally {
                DbUtils.close(instrumentCursor)
            }
            return instruments.toTypedArray()
        }

        /**
         * Unlike findBySymbol, rows are ordered by Position, so among duplicates the readable row
         * with the lowest Position wins. Returning from inside try still runs the finally block
         * that closes the cursor.
         */
        fun findFirstMatch(db: Database, platformCode: String, accountId: String, symbol: String): QuoteInstrument? {
            var instrumentCursor: Cursor? = null
            try {
                instrumentCursor = db.query(
                    "QuoteInstruments", COLUMNS
                    , "AccountID = ? AND Platform = ? AND Symbol = ?", arrayOf(accountId, platformCode, symbol)
                    , "Position ASC, Symbol ASC")

                if (instrumentCursor.moveToFirst()) {
                    do {
                        val instrument: QuoteInstrument? = readRow(instrumentCursor)
                        if (instrument != null) {
                            return instrument
                        }
                    } while (instrumentCursor.moveToNext())
                }
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading instruments")
            } finally {
                DbUtils.close(instrumentCursor)
            }
            return null
        }

        /**
         * Reads by column index, so the cursor must come from a query that used COLUMNS. Any read
         * failure is logged and yields null instead of throwing.
         */
        fun readRow(queryCursor: Cursor): QuoteInstrument? {
            return try {
                val id = queryCursor.getLong(0)
                val platform = queryCursor.getString(1)
                val accountId = queryCursor.getString(2)
                val symbol = queryCursor.getString(3)
                val position = queryCursor.getInt(4)
                QuoteInstrument(id, platform, accountId, symbol, position)
            } catch (e: Exception) {
                Logger.error(e, "Caught exception loading query result")
                null
            }
        }

        fun delete(db: Database, dao: QuoteInstrument) {
            val rowCount = db.delete("QuoteInstruments", "Symbol = ? AND AccountID = ? AND Platform = ?",
                arrayOf<String?>(dao.symbol, dao.accountId, dao.platform))
            // Both zero matches and duplicates count as failure. For example, two rows for the
            // same symbol give rowCount 2, which is logged and then thrown.
            if (rowCount != 1L) {
                Logger.log("Row count " + rowCount + " for deleting QuoteInstrument "
                        + dao.symbol + ":  expected 1")
                throw Exception("Delete QuoteInstruments, symbol " + dao.symbol
                        + ":  expected 1 row, actually affected " + rowCount + " rows")
            }
        }

        /**
         * Returns the existing row's id when the triple is already stored, the new row id on
         * insert, or -1 if the insert throws. An existing row only has its Position changed; the
         * other fields of dao are not written to it.
         */
        fun upsert(db: Database, dao: QuoteInstrument): Long {
            // Without an _id, reuse an existing row for the same symbol if there is one
            if (dao.id == -1L) {
                val existing: QuoteInstrument? = findBySymbol(db, dao.platform, dao.accountId, dao.symbol)
                if (existing != null) {
                    if (existing.position != dao.position) {
                        existing.updatePosition(db, dao.position)
                    }
                    return existing.id
                }
            }

            // Reuse an existing row for the same symbol, otherwise insert a new one
            val existing: QuoteInstrument? = findBySymbol(db, dao.platform, dao.accountId, dao.symbol)
            if (existing != null) {
                if (existing.position != dao.position) {
                    existing.updatePosition(db, dao.position)
                }
                return existing.id
            }
            return try {
                db.insert("QuoteInstruments", toContentValues(dao))
            } catch (e: Exception) {
                Logger.error(e, "Caught exception saving QuoteInstrument " + dao.symbol)
                -1L
            }
        }

        /**
         * decapFieldName goes to DbUtils for building the id argument and for logging, while
         * dbColumnName is the column that is actually written.
         */
        fun updateIntField(
            db: Database,
            quoteInstrumentId: Long,
            decapFieldName: String,
            dbColumnName: String,
            value: Int
        ) {
            val idArg = DbUtils.buildWhereArgs(quoteInstrumentId, "QuoteInstrument", decapFieldName)
            val values = ContentValues()
            values.put(dbColumnName, value)
            DbUtils.updateFieldLogged(
                db,
                "QuoteInstruments",
                quoteInstrumentId,
                "_id = ?",
                idArg,
                values,
                "QuoteInstrument",
                decapFieldName
            )
        }

        fun updatePosition(db: Database, dao: QuoteInstrument) {
            updateIntField(db, dao.id, "Position", "Position", dao.position)
        }
    }
}
