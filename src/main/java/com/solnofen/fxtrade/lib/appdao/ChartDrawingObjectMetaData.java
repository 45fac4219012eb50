/*
 * Describes and accesses the DrawingObject SQLite table, which holds an encoded value per chart
 * instance and symbol. save first settles which row id to write, using the caller's id or that of
 * an existing row for the same chart and symbol, then passes ContentValues to
 * FxDatabaseHelper.save. load and remove go through the same helper. Each operation catches and
 * logs its exceptions instead of throwing, with load returning null and save returning -1.
 */
package com.solnofen.fxtrade.lib.appdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solnofen.fxtrade.sdk.dao.FxDaoMetaData;
import com.solnofen.fxtrade.sdk.dao.FxDaoUtil;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

public class ChartDrawingObjectMetaData implements FxDaoMetaData {
    private static final String TAG = "DrawingObjectMeta";

    /**
     * Column names for the table; _ID is inherited from BaseColumns.
     */
    static abstract class DaoDef implements BaseColumns {
        public static final String TABLE_NAME = "DrawingObject";
        public static final String CHART_ID = "ChartID";
        public static final String SYMBOL_NAME = "Symbol";
        public static final String ENCODED_VALUE = "EncodedValue";
    }

    /**
     * Matches rows by chart id and symbol. The table declares no unique constraint on this pair,
     * so one row per pair holds only because save looks the pair up first.
     */
    private static final String SELECT_ROW_CLAUSE =
            DaoDef.CHART_ID + " = ? AND " +
            DaoDef.SYMBOL_NAME + " = ?";

    private static final String SELECT_ROW_BY_ID_CLAUSE =
            DaoDef._ID + " = ?";

    private static final String[] QUERY_COLUMNS = {
        DaoDef._ID,
        DaoDef.CHART_ID,
        DaoDef.SYMBOL_NAME,
        DaoDef.ENCODED_VALUE
    };
    
    @Override
    public String getTableCreateSql() {
        // Each row references a ChartInstance row with ON DELETE CASCADE. Deleting a chart then
        // removes its drawing objects, as long as SQLite foreign-key enforcement is switched on
        // for the connection.
        return "CREATE TABLE IF NOT EXISTS " + DaoDef.TABLE_NAME + " (" + 
                DaoDef._ID + " INTEGER PRIMARY KEY, " +
                DaoDef.CHART_ID + " INTEGER NOT NULL, " +
                DaoDef.SYMBOL_NAME + " TEXT NOT NULL, " +
                DaoDef.ENCODED_VALUE + " TEXT, " +
                "FOREIGN KEY(" + DaoDef.CHART_ID + ") REFERENCES " + 
                "ChartInstance" + "(" + 
                DaoDef._ID + ") ON DELETE CASCADE" + 
                ")";
    }
    
    @Override
    public String[] getUpgradeSql(int oldVersion, int newVersion) {
        return FxDaoUtil.getTableCreateIfOlder(this, 2, oldVersion, newVersion);
    }

    /**
     * Returns the id from db.save, or -1 when building or writing the values throws. An id above
     * -1 is taken as pointing at an existing row. Otherwise a row for the same chart and symbol
     * lends its id, so the write replaces that row instead of adding a second one.
     */
    public static long save(FxDatabaseHelper db, ChartDrawingObject dao) {
        ChartDrawingObject validDao = null;
        if (dao.getId() > -1) {
            // The dao.getId() points to an existing row, so we don't need an additional lookup
            // by chart ID.
            validDao = dao;
        } else {
            // A drawing object already may exist for the chart ID for this
            // drawing object, which would imply an insert conflict
            ChartDrawingObject existingDao = ChartDrawingObjectMetaData.load(db, dao.getChartInstanceId(),
                    dao.getSymbolName());
            // Example: a new object with id -1 for chart 3 and symbol S, where row 12 already
            // holds chart 3 and S, is written with id 12 and the new encoded value.
            if (existingDao != null) {
                validDao = new ChartDrawingObject(existingDao.getId(), dao.getChartInstanceId(),
                        dao.getSymbolName(), dao.getEncodedValue());
            }
        }

        // No matching row was found, or the lookup failed and returned null, so the object is
        // written as given with id -1.
        if (validDao == null) {
            validDao = dao;
        }
        
        try {
            ContentValues values = getInsertValues(validDao);
            if (values != null) {
                return db.save(DaoDef.TABLE_NAME, values);
            }
        } catch (Exception e) {
            // The log shows the caller's id, which can be -1 even when an existing row's id was
            // used for the write.
            Log.e(TAG, "Caught exception saving drawing object " + dao.getId() +
                    " for chart " + dao.getChartInstanceId() + " and symbol " + dao.getSymbolName(),
                    e);
        }
        return -1L;
    }
    
    public static ChartDrawingObject load(FxDatabaseHelper db, long chartInstanceId,
            String symbolName) {
        ChartDrawingObject dao = null;
        Cursor cursor = null;
        
        try {
            // Chart id and symbol are bound as selection arguments, not concatenated into the SQL.
            cursor = db.query(DaoDef.TABLE_NAME, QUERY_COLUMNS, SELECT_ROW_CLAUSE, new String[] {
                    String.valueOf(chartInstanceId), symbolName}, null);
            
            // Only the first matching row is read, and an empty result leaves dao null.
            if (cursor.moveToFirst()) {
                dao = readDrawingObject(cursor, chartInstanceId, symbolName);
            }
        } catch (Exception e) {
            dao = null;
            Log.e(TAG, "Caught exception loading drawing object for chart " + chartInstanceId
                    + ", symbol " + symbolName, e);
        } finally {
            // Runs whether or not the query threw; cursor is still null here if db.query itself
            // failed.
            FxDaoUtil.releaseCursor(cursor);
        }
        return dao;
    }

    /**
     * Deletes by row id alone. An unsaved object with id -1 matches nothing and is logged with a
     * row count of 0.
     */
    public static void remove(FxDatabaseHelper db, ChartDrawingObject dao) {
        try {
            long matchingRows = db.delete(DaoDef.TABLE_NAME, SELECT_ROW_BY_ID_CLAUSE,
                    new String[] { String.valueOf(dao.getId()) });
            if (matchingRows != 1L) {
                Log.e(TAG, "Row count " + matchingRows + " for deleting ChartDrawingObject " + dao.getId() +
                        " for chart " + dao.getChartInstanceId() + ":  expected 1");
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception deleting drawing object " + dao.getId() + " for chart " +
                    dao.getChartInstanceId(), e);
        }
    }

    /**
     * Chart id, symbol and encoded value are always put; whether _ID is included is decided by
     * FxDaoUtil.addValidIdAsInsertValue from the id.
     */
    public static ContentValues getInsertValues(ChartDrawingObject dao) {
        ContentValues result = new ContentValues();
        FxDaoUtil.addValidIdAsInsertValue(dao.getId(), result);
        result.put(DaoDef.CHART_ID, dao.getChartInstanceId());
        result.put(DaoDef.SYMBOL_NAME, dao.getSymbolName());
        result.put(DaoDef.ENCODED_VALUE, dao.getEncodedValue());
        return result;
    }
    
    /**
     * Column indexes 0 to 3 follow the order of QUERY_COLUMNS, so changing that array means
     * changing these reads. Returns null and logs if a column cannot be read.
     */
    private static ChartDrawingObject readDrawingObject(Cursor queryCursor, long chartInstanceId,
            String symbolName) {

        ChartDrawingObject dao = null;
        try {
            dao = new ChartDrawingObject(queryCursor.getLong(0),
                    queryCursor.getLong(1),
                    queryCursor.getString(2),
                    queryCursor.getString(3));
        } catch (Exception e) {
            dao = null;
            Log.e(TAG, "Caught exception loading query result for chart ID " + chartInstanceId +
                    ", symbol " + symbolName, e);
        }

        return dao;
    }
}
