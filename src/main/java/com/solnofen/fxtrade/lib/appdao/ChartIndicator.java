/*
 * Immutable record of one encoded indicator value for a chart instance, persisted through
 * ChartIndicatorMetaData. An id of -1 means the record is not yet stored, and save returns a copy
 * carrying the row id the database returned.
 */
package com.solnofen.fxtrade.lib.appdao;

import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

public class ChartIndicator {

    private final long mId;
    private final long mChartInstanceId;
    private final String mEncodedValue;


    public ChartIndicator(long id, long chartInstanceId,
            String encodedValue) {
        mId = id;
        mChartInstanceId = chartInstanceId;
        mEncodedValue = encodedValue;
    }
    
    public ChartIndicator(long chartInstanceId, String encodedValue) {
        // The id -1 makes ChartIndicatorMetaData.save reuse the row already stored for this chart,
        // if there is one.
        this(-1L, chartInstanceId, encodedValue);
    }
    
    public long getId() {
        return mId;
    }

    public long getChartInstanceId() {
        return mChartInstanceId;
    }
    
    public String getEncodedValue() {
        return mEncodedValue;
    }

    public ChartIndicator save(FxDatabaseHelper db) {
        long id = ChartIndicatorMetaData.save(db, this);
        // For example, an unsaved indicator written as row 4 comes back as a copy with id 4. The
        // same instance is returned only when the ids match.
        return (id != mId) ? new ChartIndicator(id, mChartInstanceId, mEncodedValue) : this;
    }
    
    public static ChartIndicator load(FxDatabaseHelper db, long chartInstanceId) {
        return ChartIndicatorMetaData.load(db, chartInstanceId);
    }
    
    public void remove(FxDatabaseHelper db) {
        ChartIndicatorMetaData.remove(db, this);
    }

}
