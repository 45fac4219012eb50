/*
 * Immutable record of one encoded drawing value for a chart instance and symbol, with save, load
 * and remove delegated to ChartDrawingObjectMetaData. An id of -1 marks an object not yet stored,
 * and save hands back a copy carrying the row id the database returned.
 */
package com.solnofen.fxtrade.lib.appdao;

import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

public class ChartDrawingObject {

    private final long mId;
    private final long mChartInstanceId;
    private final String mSymbolName;
    private final String mEncodedValue;


    public ChartDrawingObject(long id, long chartInstanceId, String symbolName,
            String encodedValue) {
        mId = id;
        mChartInstanceId = chartInstanceId;
        mSymbolName = symbolName;
        mEncodedValue = encodedValue;
    }
    
    public ChartDrawingObject(long chartInstanceId, String symbolName,
            String encodedValue) {
        // The id -1 makes ChartDrawingObjectMetaData.save look up an existing row by chart and
        // symbol before writing.
        this(-1L, chartInstanceId, symbolName, encodedValue);
    }
    
    public long getId() {
        return mId;
    }

    public long getChartInstanceId() {
        return mChartInstanceId;
    }
    
    public String getSymbolName() {
        return mSymbolName;
    }

    public String getEncodedValue() {
        return mEncodedValue;
    }

    public ChartDrawingObject save(FxDatabaseHelper db) {
        long id = ChartDrawingObjectMetaData.save(db, this);
        // A new object is returned whenever the returned id differs. For example, an unsaved
        // object written as row 7 comes back as a copy with id 7, while a stored object whose save
        // returns -1 comes back as a copy with id -1.
        return (id != mId) ? new ChartDrawingObject(id, mChartInstanceId, mSymbolName, mEncodedValue) : this;
    }
    
    public static ChartDrawingObject load(FxDatabaseHelper db, long chartInstanceId,
            String symbolName) {
        return ChartDrawingObjectMetaData.load(db, chartInstanceId, symbolName);
    }
    
    public void remove(FxDatabaseHelper db) {
        ChartDrawingObjectMetaData.remove(db, this);
    }

}
