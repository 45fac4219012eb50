/*
 * Describes and accesses the Indicator SQLite table, which holds an encoded indicator value per
 * chart instance. save settles the row id from the caller or from an existing row for the same
 * chart, then writes ContentValues through FxDatabaseHelper.save. load reads the first row for a
 * chart, and remove deletes by id. Exceptions are logged rather than thrown, with load returning
 * null and save returning -1.
 */
package com.solnofen.fxtrade.lib.appdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.solnofen.fxtrade.sdk.dao.FxDaoMetaData;
import com.solnofen.fxtrade.sdk.dao.FxDaoUtil;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

public class ChartIndicatorMetaData implements FxDaoMetaData {
    private static final String TAG = "IndicatorMeta";

    static abstract class DaoDef implements BaseColumns {
        public static final String TABLE_NAME = "Indicator";
        public static final String CHART_ID = "ChartID";
        public static final String ENCODED_VALUE = "EncodedValue";
    }

    /**
     * Matches rows by chart id only. No unique constraint backs this, so one row per chart relies
     * on save looking it up first.
     */
    private static final String SELECT_ROW_CLAUSE =
            DaoDef.CHART_ID + " = ?";

    private static final String SELECT_ROW_BY_ID_CLAUSE =
            DaoDef._ID + " = ?";

    private static final String[] QUERY_COLUMNS = {
        DaoDef._ID,
        DaoDef.CHART_ID,
        DaoDef.ENCODED_VALUE
    };

    @Override
    public String getTableCreateSql() {
        // Rows cascade-delete with their ChartInstance row, as long as SQLite foreign-key
        // enforcement is on.
        return "CREATE TABLE IF NOT EXISTS " + DaoDef.TABLE_NAME + " (" +
                DaoDef._ID + " INTEGER PRIMARY KEY, " +
                DaoDef.CHART_ID + " INTEGER NOT NULL, " +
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
     * Returns the id from db.save, or -1 if writing throws. An id above -1 is used as is;
     * otherwise an existing row for the chart lends its id, so saving twice for chart 5 updates
     * one row instead of inserting two.
     */
    public static long save(FxDatabaseHelper db, ChartIndicator dao) {
        ChartIndicator validDao = null;
        if (dao.getId() > -1) {
            // The dao.getId() points to an existing row, so we don't need an additional lookup
            // by chart ID.
            validDao = dao;
        } else {
            // An indicator already may exist for the chart ID for this
            // indicator, which would imply an insert conflict
            ChartIndicator existingDao = ChartIndicatorMetaData.load(db, dao.getChartInstanceId());
            // The copy keeps the existing row's id but takes the caller's chart id and encoded
            // value.
            if (existingDao != null) {
                validDao = new ChartIndicator(existingDao.getId(),
                        dao.getChartInstanceId(), dao.getEncodedValue());
            }
        }

        // No row exists for the chart, or the lookup failed, so the write goes ahead with id -1.
        if (validDao == null) {
            validDao = dao;
        }

        try {
            ContentValues values = getInsertValues(validDao);
            if (values != null) {
                return db.save(DaoDef.TABLE_NAME, values);
            }
        } catch (Exception e) {
            // The logged id is the caller's, possibly -1 even when an existing id was used.
            Log.e(TAG, "Caught exception saving indicator " + dao.getId() +
                    " for chart " + dao.getChartInstanceId(), e);
        }
        return -1L;
    }

    public static ChartIndicator load(FxDatabaseHelper db, long chartInstanceId) {
        ChartIndicator dao = null;
        Cursor cursor = null;

        try {
            cursor = db.query(DaoDef.TABLE_NAME, QUERY_COLUMNS, SELECT_ROW_CLAUSE, new String[] {
                    String.valueOf(chartInstanceId)}, null);

            // Only the first row for the chart is read; an empty result leaves dao null.
            if (cursor.moveToFirst()) {
                dao = readIndicator(cursor, chartInstanceId);
            }
        } catch (Exception e) {
            dao = null;
            Log.e(TAG, "Caught exception loading indicator for chart " + chartInstanceId, e);
        } finally {
            // Runs whether or not the query threw; cursor is null here if db.query itself failed.
            FxDaoUtil.releaseCursor(cursor);
        }
        return dao;
    }

    /**
     * Deletes by row id. A count other than 1, such as 0 for an unsaved id of -1, is only logged.
     */
    public static void remove(FxDatabaseHelper db, ChartIndicator dao) {
        try {
            long matchingRows = db.delete(DaoDef.TABLE_NAME, SELECT_ROW_BY_ID_CLAUSE,
                    new String[] { String.valueOf(dao.getId()) });
            if (matchingRows != 1L) {
                Log.e(TAG, "Row count " + matchingRows + " for deleting ChartIndicator " + dao.getId() +
                        " for chart " + dao.getChartInstanceId() + ":  expected 1");
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception deleting indicator " + dao.getId() + " for chart " +
                    dao.getChartInstanceId(), e);
        }
    }

    /**
     * Chart id and encoded value are always put; FxDaoUtil decides from the id whether _ID goes
     * in.
     */
    public static ContentValues getInsertValues(ChartIndicator dao) {
        ContentValues result = new ContentValues();
        FxDaoUtil.addValidIdAsInsertValue(dao.getId(), result);
        result.put(DaoDef.CHART_ID, dao.getChartInstanceId());
        result.put(DaoDef.ENCODED_VALUE, dao.getEncodedValue());
        return result;
    }

    /**
     * Reads columns by index in QUERY_COLUMNS order (id, chart, value); returns null and logs on
     * failure.
     */
    private static ChartIndicator readIndicator(Cursor queryCursor, long chartInstanceId) {

        ChartIndicator dao = null;
        try {
            dao = new ChartIndicator(queryCursor.getLong(0),
                    queryCursor.getLong(1),
                    queryCursor.getString(2));
        } catch (Exception e) {
            dao = null;
            Log.e(TAG, "Caught exception loading query result for chart ID " + chartInstanceId,
                    e);
        }

        return dao;
    }
}
