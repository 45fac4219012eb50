package com.solnofen.fxtrade.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** @exclude */
public class FxSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "FxSQLiteOpenHelper";

    private final FxDaoMetaData[] mTables;

    public FxSQLiteOpenHelper(Context context, String dbName, int version, final FxDaoMetaData[] tables) {
        super(context, dbName, null, version);
        mTables = tables;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite is created with foreign key enforcement OFF, so turn it ON
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing statement stops the loop. Tables after it are not created, and the error is
        // logged and rethrown.
        try {
            for (final FxDaoMetaData table : mTables) {
                db.execSQL(table.getTableCreateSql());
            }
            Log.w(TAG, "Created new app DB");
        } catch (Exception e) {
            Log.e(TAG, "Caught exception trying to create app DB", e);
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades are not supported
    }

}
