/*
 * Stores the instruments in an account's quote list as rows of one SQLite table, keyed in practice
 * by symbol, account and platform. QuoteInstrument delegates its list loading, saving and removal
 * to the static methods here, and those methods go through FxDatabaseHelper. FxTradeDBOpenHelper
 * holds an instance of this class, creates the table from getTableCreateSql and, on upgrade, runs
 * whatever statements getUpgradeSql returns. Every query closes its cursor through releaseCursor,
 * and rows are turned into objects by column position.
 */
package com.solnofen.fxtrade.lib.appdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solnofen.fxtrade.sdk.dao.FxDaoMetaData;
import com.solnofen.fxtrade.sdk.dao.FxDaoUtil;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The core (SDK) identifiers of ancillary content that are specific to F/X,
 * and need to be persisted between sessions of the application.
 * <p/>
 * Values are stored in database unless stated otherwise.
 * <p/>
 */
public class QuoteInstrumentMetaData implements FxDaoMetaData {
    private static final String TAG = "QuoteInstrument";
    /**
     * readQuoteInstrument reads these columns by index 0 to 3, so reordering this array changes
     * which value lands in which field.
     */
    private static final String[] QUERY_COLUMNS = new String[]{
            DaoDef._ID,
            DaoDef.COLUMN_PLATFORM,
            DaoDef.COLUMN_ACCOUNT_ID,
            DaoDef.COLUMN_SYMBOL,
    };
    private static final String QUERY_SORT_CLAUSE = DaoDef.COLUMN_SYMBOL + " ASC";

    /**
     * Selection clause for loading the items of an account
     */
    private static final String SELECT_ACCOUNT_CLAUSE = DaoDef.COLUMN_ACCOUNT_ID + " = ? AND " +
            DaoDef.COLUMN_PLATFORM + " = ?";

    /**
     * Selection clause to use for a single row.
     */
    private static final String SELECT_ROW_CLAUSE =
            DaoDef.COLUMN_SYMBOL + " = ? AND " +
                    DaoDef.COLUMN_ACCOUNT_ID + " = ? AND " +
                    DaoDef.COLUMN_PLATFORM + " = ?";

    /**
     * Name and build the QuoteInstrument DAO table
     */
    @Override
    public String getTableCreateSql() {
        // Only the platform column is declared NOT NULL here; account and symbol columns accept
        // nulls.
        return "CREATE TABLE IF NOT EXISTS " + DaoDef.TABLE_NAME + " ("
                + DaoDef._ID + " INTEGER PRIMARY KEY, "
                + DaoDef.COLUMN_PLATFORM + " TEXT NOT NULL, "
                + DaoDef.COLUMN_ACCOUNT_ID + " TEXT, "
                + DaoDef.COLUMN_SYMBOL + " TEXT)";
    }

    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        // Statements are returned to FxTradeDBOpenHelper.onUpgrade, which executes them in array
        // order for each DAO.
        String[] results;

        // Moving from version 1 to 2 yields two statements, while an old version of 2 or more
        // yields none. The ALTER must come first because the UPDATE then fills the new column on
        // every row where it is null.
        if (oldVersion < FxTradeDBOpenHelper.CHART_DATABASE_VERSION) {
            results = new String[]{
                    "ALTER TABLE " + DaoDef.TABLE_NAME + " ADD COLUMN " + DaoDef.COLUMN_PLATFORM + " TEXT NON NULL",
                    "UPDATE " + DaoDef.TABLE_NAME + " SET " + DaoDef.COLUMN_PLATFORM + " = '" + "==set me==" + "' WHERE " + DaoDef.COLUMN_PLATFORM + " IS NULL",
            };
        } else {
            results = new String[]{};
        }
        return results;
    }


    /**
     * Returns a sorted array, never null; a row that readQuoteInstrument cannot read is skipped,
     * and on a query failure the array holds only the rows read before the exception.
     */
    public static QuoteInstrument[] queryAccount(FxDatabaseHelper dbHelper, String platformCode, String accountId) {
        Cursor resultCursor = null;
        List<QuoteInstrument> result = new ArrayList<>();

        // Argument order must follow SELECT_ACCOUNT_CLAUSE, which has the account first and the
        // platform second.
        String[] accountArgs = new String[]{accountId, platformCode};
        try {
            resultCursor = dbHelper.query(DaoDef.TABLE_NAME, QUERY_COLUMNS, SELECT_ACCOUNT_CLAUSE,
                    accountArgs, QUERY_SORT_CLAUSE);
            if (resultCursor.moveToFirst()) {
                do {
                    QuoteInstrument queryResult = readQuoteInstrument(resultCursor);
                    if (queryResult != null) {
                        result.add(queryResult);
                    }
                } while (resultCursor.moveToNext());
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception loading instruments for account " + accountId + " (" + platformCode + ")";
            Log.e(TAG, errorMessage, e);
        } finally {
            releaseCursor(resultCursor);
        }

        return result.toArray(new QuoteInstrument[result.size()]);
    }

    /**
     * Returns an existing row id when a row with the same symbol, account and platform exists, the
     * new row id after an insert, or -1 when the insert throws. QuoteInstrument.save compares this
     * value with its own id to decide whether to return a copy.
     */
    public static long save(FxDatabaseHelper dbHelper, QuoteInstrument quoteInstrument) {
        long result = -1;

        // Load might cover lazy insert, if verified after the query
        if (quoteInstrument.getId() == -1L) {
            // An unsaved instance (id -1) whose key already has a row takes that row's id, so the
            // same symbol is not added twice to an account.
            QuoteInstrument existing = load(dbHelper, quoteInstrument.getPlatformCode(),
                    quoteInstrument.getAccountId(),
                    quoteInstrument.getSymbol());
            if (existing != null) {
                return existing.getId();
            }
        }

        // A found row is never updated here. For example, an instance with id 5 whose key already
        // belongs to row 9 gets 9 back and nothing is written.
        QuoteInstrument existing = load(dbHelper, quoteInstrument.getPlatformCode(),
                quoteInstrument.getAccountId(), quoteInstrument.getSymbol());
        if (existing != null) {
            result = existing.getId();
        } else {
            try {
                // The row id is handled by FxDaoUtil.addValidIdAsInsertValue inside
                // getInsertValues; the other three columns are always filled.
                ContentValues values = getInsertValues(quoteInstrument);
                result = dbHelper.save(DaoDef.TABLE_NAME, values);
            } catch (Exception e) {
                String errorMessage = "Caught exception saving QuoteInstrument " + quoteInstrument.getAccountId() +
                        " : " + quoteInstrument.getSymbol();
                Log.e(TAG, errorMessage, e);
            }
        }

        return result;
    }

    /**
     * Loads a specific instrument from the table
     */
    public static QuoteInstrument load(FxDatabaseHelper helper, String platformCode, String accountId, String symbol) {
        QuoteInstrument item = null;
        Cursor resultCursor = null;
        try {
            // Arguments follow SELECT_ROW_CLAUSE in the order symbol, account, platform, and only
            // the first matching row is read.
            resultCursor = helper.query(DaoDef.TABLE_NAME, QUERY_COLUMNS, SELECT_ROW_CLAUSE,
                    new String[]{
                            symbol,
                            accountId,
                            platformCode,
                    },
                    null);
            if (resultCursor.moveToFirst()) {
                item = readQuoteInstrument(resultCursor);
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception loading instruments for account " + accountId;
            Log.e(TAG, errorMessage, e);
            item = null;
        } finally {
            releaseCursor(resultCursor);
        }

        return item;
    }

    /**
     * Removes a specific quote instrument from the table
     * TODO: could this be batched, and removed from an array?
     *
     * @param helper   The databse helper
     * @param quoteInstrument The instrument to remove
     */
    public static void remove(FxDatabaseHelper helper, QuoteInstrument quoteInstrument) {
        try {
            // A count other than 1, such as 0 for an instrument already removed, is only logged,
            // and exceptions are logged and swallowed, so callers see no failure.
            long rowCount = helper.delete(DaoDef.TABLE_NAME, SELECT_ROW_CLAUSE,
                    new String[]{
                            quoteInstrument.getSymbol(),
                            quoteInstrument.getAccountId(),
                            quoteInstrument.getPlatformCode(),
                    });
            if (rowCount != 1L) {
                String errorMessage = "Row count " + rowCount + " for deleting QuoteInstrument" +
                        " " + quoteInstrument.getAccountId() +
                        " : " + quoteInstrument.getSymbol() +
                        ":  expected 1";
                Log.e(TAG, errorMessage);
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception deleting " + quoteInstrument.getAccountId() +
                    " : " + quoteInstrument.getSymbol();
            Log.e(TAG, errorMessage, e);
        }
    }

    /**
     * Caller is responsible for releasing the cursor.
     */
    protected static QuoteInstrument readQuoteInstrument(Cursor queryCursor) {
        QuoteInstrument result = null;
        try {
            // A read failure, for example on a column of the wrong type, is logged and yields
            // null, which queryAccount treats as a row to skip.
            result = new QuoteInstrument(
                    queryCursor.getLong(0), // id
                    queryCursor.getString(1),    // platform code
                    queryCursor.getString(2),    // account id
                    queryCursor.getString(3)     // symbol
            );

        } catch (Exception e) {
            String errorMessage = "Caught exception loading query result";
            Log.e(TAG, errorMessage, e);
        }
        return result;
    }

    /**
     * Close errors are caught here so that a finally block calling this cannot replace the
     * method's result with an exception.
     */
    private static void releaseCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception cursorE) {
                String errorMessage = "Caught exception releasing cursor";
                Log.e(TAG, errorMessage, cursorE);
            }

        }
    }

    /**
     * @param instance The instance to insert
     * @return ContentValues to use for inserting the instance
     */
    public static ContentValues getInsertValues(QuoteInstrument instance) {
        ContentValues result = new ContentValues();

        FxDaoUtil.addValidIdAsInsertValue(instance.getId(), result);

        result.put(DaoDef.COLUMN_PLATFORM, instance.getPlatformCode());
        result.put(DaoDef.COLUMN_ACCOUNT_ID, instance.getAccountId());
        result.put(DaoDef.COLUMN_SYMBOL, instance.getSymbol());

        return result;
    }

    /**
     * The DAO definition
     */
    abstract static class DaoDef implements BaseColumns {
        public static final String TABLE_NAME = "QuoteInstruments";
        public static final String COLUMN_PLATFORM = "Platform";
        public static final String COLUMN_ACCOUNT_ID = "AccountID";
        public static final String COLUMN_SYMBOL = "Symbol";
    }
}
