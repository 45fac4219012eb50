package com.solnofen.fxtrade.lib.appdao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;

import com.solnofen.fxtrade.sdk.dao.FxDaoMetaData;
import com.solnofen.fxtrade.sdk.dao.FxSQLiteOpenHelper;

/**
 * Database helper that has the list of DAOs used by the application.
 */
public class FxTradeDBOpenHelper extends FxSQLiteOpenHelper {

    /**
     * The constructor passes this version, so raising it triggers onUpgrade. FX_DATABASE_VERSION
     * only mirrors it.
     */
    static final int CHART_DATABASE_VERSION = 2;
    public static final int FX_DATABASE_VERSION = CHART_DATABASE_VERSION;

    /**
     * Every table is created from this list, and onUpgrade runs each DAO's upgrade statements in
     * this order.
     */
    static FxDaoMetaData[] sDAOs = new FxDaoMetaData[]{
            new QuoteInstrumentMetaData(),
            new ChartInstanceMetaData(),
            new ChartDrawingObjectMetaData(),
            new ChartIndicatorMetaData(),
    };

    /**
     * Construction
     *
     * @param context      The current Android {@link Context}.
     * @param databaseName The name of the database that the {@link FxSQLiteOpenHelper} will be wrapping.
     */
    public FxTradeDBOpenHelper(Context context, String databaseName) {
        super(context, databaseName, CHART_DATABASE_VERSION, sDAOs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base upgrade runs first, then each DAO's statements.
        super.onUpgrade(db, oldVersion, newVersion);

        for (FxDaoMetaData dao : getSchemaMetaData()) {
            String[] updateScript = dao.getUpgradeSql(oldVersion, newVersion);
            for (String update : updateScript) {
                // A failing statement throws straight out of onUpgrade; statements after it are
                // not run.
                db.execSQL(update);
            }
        }
    }

    @NonNull
    public static FxDaoMetaData[] getSchemaMetaData() {
        // Returns the shared static array itself, so changing an element changes it for every
        // caller.
        return sDAOs;
    }
}
