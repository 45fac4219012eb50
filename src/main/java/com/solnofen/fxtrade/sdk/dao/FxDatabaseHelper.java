/*
 * Thin layer over an FxSQLiteOpenHelper: each call gets the writable database from the helper and
 * runs one insert, update, query or delete. stop closes the helper and drops it, so stop must be
 * the last call.
 */
package com.solnofen.fxtrade.sdk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** @exclude */
public class FxDatabaseHelper {
    private static final String TAG = "FxDatabaseHelper";

    private FxSQLiteOpenHelper mSQLiteHelper;

    public FxDatabaseHelper(Context context, String dbName, int version, final FxDaoMetaData[] tables) {
        mSQLiteHelper = new FxSQLiteOpenHelper(context, dbName, version, tables);
    }

    public FxDatabaseHelper(FxSQLiteOpenHelper helper) {
        mSQLiteHelper = helper;
    }

    private SQLiteDatabase getDb() {
        return mSQLiteHelper.getWritableDatabase();
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting. The result
     * is the new row id, or -1 on error.
     */
    public long save(String tableName, ContentValues insertValues) {
        return mSQLiteHelper.getWritableDatabase().insertWithOnConflict(tableName, null,
                insertValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String tableName, ContentValues updateValues,
                      String whereClause, String[] whereArgs) {
        return mSQLiteHelper.getWritableDatabase().updateWithOnConflict(tableName,
                updateValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * No grouping or having clause is used. sortOrder is ORDER BY text, or null.
     */
    public Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        return getDb().query(tableName, columns, selection, selectionArgs,
                null, null, sortOrder);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        return getDb().delete(tableName, whereClause, whereArgs);
    }

    /**
     * The null check makes a second stop skip the close. The warning is logged either way.
     */
    public void stop() {
        if (mSQLiteHelper != null) {
            mSQLiteHelper.close();
            mSQLiteHelper = null;
        }
        Log.w(TAG, "Closed app database");
    }

}
