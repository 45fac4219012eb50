/*
 * Static helpers shared by table DAOs: closing cursors without throwing, building where-arguments
 * from a row id that refuse -1, inserting _ID only when it is set, single-row updates that log
 * instead of throwing, and table creation during upgrades.
 */
package com.solnofen.fxtrade.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

/** @exclude */
public class FxDaoUtil {
    private static final String TAG = "FxDaoUtil";

    public static void releaseCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception cursorE) {
            Log.e(TAG, "Caught exception releasing cursor", cursorE);
        }
    }

    /**
     * -1 equals FxDaoMetaData.UNSET_KEY, so a row that was never saved is refused. Otherwise this
     * returns a one-element array for a single ? placeholder; for example, 42 gives {42}.
     */
    public static String[] getWhereArgsForRowId(long rowId, String tableName,
                                                String columnName) throws IllegalArgumentException {
        if (rowId == -1L) {
            throw new IllegalArgumentException("Cannot save " + columnName + " to "
                    + tableName + " with ID " + rowId);
        }

        return new String[]{String.valueOf(rowId)};
    }

    /**
     * Leaving _ID out for -1 lets SQLite assign the row id. Any other value, including 0, is
     * written.
     */
    public static void addValidIdAsInsertValue(long id, ContentValues values) {
        if (id != -1L) {
            values.put(BaseColumns._ID, id);
        }
    }

    /**
     * Errors and row counts other than 1 are only logged, so the caller cannot detect them. rowId,
     * table and column appear only in the messages.
     */
    public static void updateSingleRow(FxDatabaseHelper db, String tableName, long rowId,
                                       String whereCol, String[] whereArgs, ContentValues values, String table,
                                       String column) {
        try {
            int numRows = db.update(tableName, values, whereCol, whereArgs);
            if (numRows != 1) {
                Log.e(TAG, "Update to "+column+" for "+table+" "+rowId+" affected "+numRows+" rows:  expected 1");
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception saving column " + column + " to " + table + " " + rowId, e);
        }
    }

    /**
     * With triggerVersion 3, an upgrade from 2 returns the create statement, and an upgrade from 3
     * or later returns an empty array.
     */
    public static String[] getTableCreateIfOlder(final FxDaoMetaData dao,
                                                 final int triggerVersion, final int oldVersion, final int newVersion) {
        if (oldVersion < triggerVersion) {
            return new String[]{dao.getTableCreateSql()};
        }
        return new String[0];
    }

}
