package com.solnofen.fxtrade.lib.appdao;

import com.solnofen.fxtrade.sdk.Granularity;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.dao.FxDaoMetaData;
import com.solnofen.fxtrade.sdk.dao.FxDaoUtil;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Persist the sequence of chart instances open for a user within a platform
 */
public class ChartInstanceMetaData implements FxDaoMetaData {
    private static final String TAG = "ChartInstanceMetaData";

    /**
     * Columns used when querying charts
     */
    private static final String[] QUERY_COLUMNS = new String[]{
            DaoDef._ID,
            DaoDef.COLUMN_CHART_SEQUENCE,
            DaoDef.COLUMN_SYMBOL_NAME,
            DaoDef.COLUMN_CHART_TYPE,
            DaoDef.COLUMN_GRANULARITY
    };

    /**
     * Sort order for returned charts
     */
    private static final String QUERY_SORT_CLAUSE = DaoDef.COLUMN_CHART_SEQUENCE + " ASC";

    /**
     * Selection clause for loading a user's charts
     */
    private static final String SELECT_BY_USER_CLAUSE = DaoDef.COLUMN_USERNAME + " = ? AND " + DaoDef.COLUMN_PLATFORM + " = ?";

    /**
     * Name and build the ChartInstance DAO table
     */
    @Override
    public String getTableCreateSql() {
        // save() finds a user's chart by username, platform and sequence before inserting, so
        // those three act as the row's logical key; the table itself keys rows only by _ID.
        return "CREATE TABLE IF NOT EXISTS " + DaoDef.TABLE_NAME+ " ("
                + DaoDef._ID + " INTEGER PRIMARY KEY, "
                + DaoDef.COLUMN_PLATFORM + " TEXT NOT NULL, "
                + DaoDef.COLUMN_USERNAME + " TEXT NOT NULL, "
                + DaoDef.COLUMN_CHART_SEQUENCE + " INTEGER NOT NULL, "
                + DaoDef.COLUMN_SYMBOL_NAME + " TEXT NOT NULL, "
                + DaoDef.COLUMN_CHART_TYPE + " TEXT NOT NULL, "
                + DaoDef.COLUMN_GRANULARITY + " TEXT NOT NULL"
                + ")";
    }

    /**
     * List the update SQL statements required to migrate from the old format.
     * <p/>
     * Note: This relies on the fact that this table doesn't exist prior to Version 2, so that
     * adding it again can be done cleanly.
     *
     * @param oldVersion the schema version being migrated from
     * @param newVersion the schema version being migrated to
     * @return an array of SQL strings to be run to migrate the schema
     */
    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        return FxDaoUtil.getTableCreateIfOlder(this, FxTradeDBOpenHelper.CHART_DATABASE_VERSION, oldVersion, newVersion);
    }

    /**
     * Loads a list of all previously open charts for the specified user, in the order they were
     * created (by sequence number)
     *
     * @param dbHelper The database helper
     * @param username The username (normally the account number) to load charts for.
     * @return The available charts. If an error occurs, then the list will contain any chart
     *         read prior to the error.
     */
    public static ChartInstance[] queryByUser(FxDatabaseHelper dbHelper, String platformCode,
                                              String username) {
        Cursor resultCursor = null;
        List<ChartInstance> result = new ArrayList<>();

        // The order must follow SELECT_BY_USER_CLAUSE, username then platform, which is the
        // reverse of the method's parameters.
        String[] selectionArgs = new String[]{username, platformCode};
        try {
            // Sorting by sequence ascending keeps the returned array in the order the charts were
            // created.
            resultCursor = dbHelper.query(DaoDef.TABLE_NAME, QUERY_COLUMNS, SELECT_BY_USER_CLAUSE, selectionArgs, QUERY_SORT_CLAUSE);
            if (resultCursor.moveToFirst()) {
                do {
                    // readChart returns null for a row it cannot read, such as a granularity name
                    // with no Granularity constant; that row is skipped and the rest are
                    // still loaded.
                    ChartInstance loadedInstance = readChart(resultCursor, platformCode, username);
                    if (loadedInstance != null) {
                        result.add(loadedInstance);
                    }
                } while (resultCursor.moveToNext());
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception loading charts for user " + username + "(" + platformCode + ")";
            Log.e(TAG, errorMessage, e);
        } finally {
            // resultCursor is still null here if the query itself threw.
            FxDaoUtil.releaseCursor(resultCursor);
        }

        // Never null: an empty array when there are no rows or the query fails.
        return result.toArray(new ChartInstance[result.size()]);
    }

    /**
     * Saves the chart to the database, appending the row to the list.
     *
     * @param dbHelper       The database helper
     * @param chartInstance The instance to persist
     * @return The row id of the instance, or -1 if unsuccessful.
     */
    public static long save(FxDatabaseHelper dbHelper, ChartInstance chartInstance) {
        ChartInstance saveItem = null;

        // New instance?
        if (chartInstance.getId() > -1L) {
            saveItem = chartInstance;
        } else {
            // Load existing row, if it exists
            ChartInstance existingChart = load(dbHelper, chartInstance.getPlatformCode(),
                    chartInstance.getUsername(), chartInstance.getSequence());
            if (existingChart != null) {
                saveItem = new ChartInstance(existingChart.getId(), chartInstance.getPlatformCode(),
                        chartInstance.getUsername(), chartInstance.getSequence(),
                        chartInstance.getSymbolName(), chartInstance.getChartType(),
                        chartInstance.getGranularity());
            }
        }
        // No row matched, so the instance is written with its own id of -1.
        if (saveItem == null) {
            saveItem = chartInstance;
        }
        // Stays -1 if building the values or saving throws, as the return contract states.
        long result = -1L;
        try {
            ContentValues values = getInsertValues(saveItem);
            result = dbHelper.save(DaoDef.TABLE_NAME, values);
        } catch (Exception e) {
            String errorMessage = "Caught exception saving chart " + chartInstance.getSequence() +
                    " for user " + chartInstance.getUsername() + "(" + chartInstance.getPlatformCode() + ")";
            Log.e(TAG, errorMessage, e);
        }
        return result;
    }

    /**
     * Loads a specific chart from the table
     */
    public static ChartInstance load(FxDatabaseHelper helper, String platformCode, String username, int chartSequence) {
        ChartInstance loadItem = null;
        Cursor resultCursor = null;
        try {
            // Arguments follow SELECT_ROW_CLAUSE: username, platform, then the sequence as text,
            // since selection arguments are strings.
            resultCursor = helper.query(
                    DaoDef.TABLE_NAME,
                    QUERY_COLUMNS,
                    SELECT_ROW_CLAUSE,
                    new String[]{
                            username,
                            platformCode,
                            String.valueOf(chartSequence)
                    },
                    null);
            // Only the first row is read if several share the same user, platform and sequence.
            if (resultCursor.moveToFirst()) {
                loadItem = readChart(resultCursor, platformCode, username);
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception loading chart " + chartSequence +
                    " for user " + username + "(" + platformCode + ")";
            Log.e(TAG, errorMessage, e);
            loadItem = null;
        } finally {
            FxDaoUtil.releaseCursor(resultCursor);
        }

        // Null when no row matches, the query fails, or the row cannot be read.
        return loadItem;
    }

    /**
     * Removes a specific chart instance from the table
     * TODO: could this be batched, and removed from an array?
     *
     * @param helper    The databse helper
     * @param chartInstance The chart to remove
     */
    public static void remove(FxDatabaseHelper helper, ChartInstance chartInstance) {
        try {
            // The delete matches on user, platform and sequence, not _ID, so it works for an
            // instance still holding id -1 and removes every row with that key.
            long rowCount = helper.delete(
                    DaoDef.TABLE_NAME,
                    SELECT_ROW_CLAUSE,
                    new String[]{
                            chartInstance.getUsername(),
                            chartInstance.getPlatformCode(),
                            String.valueOf(chartInstance.getSequence())
                    });
            // Zero rows, or more than one, are only logged; the caller gets no signal.
            if (rowCount != 1L) {
                String errorMessage = "Row count " + rowCount +
                        " for deleting " + DaoDef.DAO_NAME + " " + chartInstance.getSequence() +
                        " for user " + chartInstance.getUsername() + "(" + chartInstance.getPlatformCode() +
                        "):  expected 1";
                Log.e(TAG, errorMessage);
            }
        } catch (Exception e) {
            String errorMessage = "Caught exception deleting " + DaoDef.DAO_NAME + " " +
                    chartInstance.getSequence() +
                    " for user " + chartInstance.getUsername() + "(" + chartInstance.getPlatformCode() + ")";
            Log.e(TAG, errorMessage, e);
        }
    }

    /**
     * Reads a chart from the supplied cursor.
     * <p/>
     * The chart is constructed from the values at the cursor's current position
     * <p/>
     * Note: Caller is responsible for releasing the cursor.
     *
     * @param queryCursor the cursor to read the instance from
     * @return The ChartInstance constructed from the cursor, or null if it could not be read
     */
    private static ChartInstance readChart(Cursor queryCursor, String platformCode, String username) {
        ChartInstance result = null;
        try {
            // Indexes 0 to 4 follow QUERY_COLUMNS; reordering that array means changing these.
            // Platform and username come from the arguments because they are not queried.
            result = new ChartInstance(queryCursor.getLong(0), platformCode, username, queryCursor.getInt(1),    // sequence

                    queryCursor.getString(2),    // symbol name
                    queryCursor.getString(3),    // chart type
                    Granularity.valueOf(queryCursor.getString(4)));    // granularity

        } catch (Exception e) {
            String errorMessage = "Caught exception loading query result";
            Log.e(TAG, errorMessage, e);
        }
        return result;
    }

    /**
     * Builds the content values to insert the chart instance into the table
     *
     * @param instance The instance to insert
     * @return ContentValues to use for inserting the instance
     */
    public static ContentValues getInsertValues(ChartInstance instance) {
        ContentValues result = new ContentValues();
        FxDaoUtil.addValidIdAsInsertValue(instance.getId(), result);
        result.put(DaoDef.COLUMN_PLATFORM, instance.getPlatformCode());
        result.put(DaoDef.COLUMN_USERNAME, instance.getUsername());
        result.put(DaoDef.COLUMN_CHART_SEQUENCE, instance.getSequence());
        result.put(DaoDef.COLUMN_SYMBOL_NAME, instance.getSymbolName());
        // The chart type is stored in serialized form, while readChart hands the stored string
        // back to the constructor.
        result.put(DaoDef.COLUMN_CHART_TYPE, instance.getSerializedChartType());
        // Stored by enum name so readChart can rebuild it with valueOf; renaming a Granularity
        // constant leaves existing rows unreadable.
        result.put(DaoDef.COLUMN_GRANULARITY, instance.getGranularity().name());

        return result;
    }

    /**
     * Updates the table with the new symbol name
     *
     * @param dbHelper      The database helper
     * @param chartInstance The instance to update
     */
    public static void updateSymbolName(FxDatabaseHelper dbHelper, ChartInstance chartInstance) {

        // Updates find the row by _ID alone, so the instance must carry the id it was saved under.
        updateColumn(dbHelper, chartInstance.getId(), "SymbolName", DaoDef.COLUMN_SYMBOL_NAME, chartInstance.getSymbolName());
    }

    /**
     * Updates the table with the new chart type
     *
     * @param dbHelper      The database helper
     * @param chartInstance The instance to update
     */
    public static void updateChartType(FxDatabaseHelper dbHelper, ChartInstance chartInstance) {
        updateColumn(dbHelper, chartInstance.getId(), "ChartType", DaoDef.COLUMN_CHART_TYPE, chartInstance.getSerializedChartType());
    }

    /**
     * Updates the table with the new granularity
     *
     * @param dbHelper      The database helper
     * @param chartInstance The instance to update
     */
    public static void updateGranularity(FxDatabaseHelper dbHelper, ChartInstance chartInstance) {
        updateColumn(dbHelper, chartInstance.getId(), "Granularity", DaoDef.COLUMN_GRANULARITY, chartInstance.getGranularity().name());
    }

    /**
     * Updates a single column value in the table
     *
     * @param dbHelper          The database helper
     * @param rowId             The instance rowId to update
     * @param keyName           The field name used when building the row id arguments
     * @param dbColumnName      The column name in the database to update
     * @param value             The value to place into the database
     */
    private static void updateColumn(FxDatabaseHelper dbHelper, long rowId, String keyName, String dbColumnName, String value) throws IllegalArgumentException {
        // The arguments are built from rowId to fill the single placeholder in
        // SELECT_ROW_BY_ID_CLAUSE.
        String[] whereArgs = FxDaoUtil.getWhereArgsForRowId(rowId, DaoDef.TABLE_NAME, keyName);

        ContentValues contentValues = new ContentValues();
        contentValues.put(dbColumnName, value);
        FxDaoUtil.updateSingleRow(dbHelper, DaoDef.TABLE_NAME,
                rowId,
                SELECT_ROW_BY_ID_CLAUSE,
                whereArgs,
                contentValues,
                DaoDef.DAO_NAME,
                keyName);
    }

    /**
     * BaseColumns._ID is the same constant as DaoDef._ID, since DaoDef implements BaseColumns.
     */
    private static final String SELECT_ROW_BY_ID_CLAUSE = BaseColumns._ID + " = ?";

    /**
     * Used by load and remove; their arguments must come as username, platform, sequence.
     */
    private static final String SELECT_ROW_CLAUSE =
            DaoDef.COLUMN_USERNAME + " = ? AND " +
                    DaoDef.COLUMN_PLATFORM + " = ? AND " +
                    DaoDef.COLUMN_CHART_SEQUENCE + " = ?";

    /**
     * The DAO definition
     */
    static abstract class DaoDef implements BaseColumns {
        public static final String DAO_NAME = "ChartInstance";
        /**
         * The table takes the DAO name, so renaming DAO_NAME also renames the table, and rows
         * already stored under the old name are no longer found.
         */
        public static final String TABLE_NAME = DAO_NAME;
        public static final String COLUMN_PLATFORM = "Platform";
        public static final String COLUMN_USERNAME = "Username";
        public static final String COLUMN_CHART_SEQUENCE = "ChartSequence";

        public static final String COLUMN_SYMBOL_NAME = "Symbol";
        public static final String COLUMN_CHART_TYPE = "Type";
        public static final String COLUMN_GRANULARITY = "Granularity";
    }

}
