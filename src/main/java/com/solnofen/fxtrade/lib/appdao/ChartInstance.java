/*
 * Chart configuration for a platform and user, holding a sequence, a symbol, a chart type and a
 * granularity. Identity fields are final, while symbol, type and granularity change only through
 * update methods that write straight away via ChartInstanceMetaData. The chart type is kept as
 * ObjectSerializer text, and the package-private constructor rebuilds it from that text. save
 * returns a copy whenever the database returns a different id.
 */
package com.solnofen.fxtrade.lib.appdao;

import android.text.TextUtils;

import com.solnofen.fxtrade.lib.graphs.Indicator;
import com.solnofen.fxtrade.lib.util.ObjectSerializer;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.dao.FxDatabaseHelper;

import java.io.IOException;

public class ChartInstance {
    private final long mId;
    private final String mPlatformCode;
    private final String mUsername;
    private final int mSequence;
    private String mSymbolName;
    private Indicator mType;
    private Granularity mGranularity;
    
    public ChartInstance(long id, String platformCode, String username, int sequence,
            String symbolName, Indicator chartType, Granularity granularity) {
        mId = id;
        mPlatformCode = platformCode;
        mUsername = username;
        mSequence = sequence;
        mSymbolName = symbolName;
        mType = chartType;
        mGranularity = granularity;
    }

    /**
     * The stored chart type is read first as serialized Indicator data. Failing that, it is read
     * as a class name in com.solnofen.fxtrade.lib.graphs and built with its no-arg constructor. If
     * both fail, the type stays null.
     */
    ChartInstance(long id, String platformCode, String username, int sequence,
            String symbolName, String chartType, Granularity granularity) {
        mId = id;
        mPlatformCode = platformCode;
        mUsername = username;
        mSequence = sequence;
        mSymbolName = symbolName;
        try {
            // Reads the stored text as serialized Indicator data first; a failed cast also lands
            // in the fallback below.
            mType = (Indicator) ObjectSerializer.deserialize(chartType);
        } catch (Exception e) {
            try {
                // The fallback reads the text as a simple class name, so a name X becomes
                // com.solnofen.fxtrade.lib.graphs.X, built through an accessible no-arg
                // constructor.
                mType = (Indicator) Class.forName("com.solnofen.fxtrade.lib.graphs." +
                        chartType).newInstance();
            } catch (Exception e1) {
                // Both attempts failed: mType stays null and only a stack trace is printed.
                e1.printStackTrace();
            }
        }
        mGranularity = granularity;
    }

    public ChartInstance(String platformCode, String username, int sequence,
            String symbolName, Indicator chartType, Granularity granularity) {
        this(-1L, platformCode, username, sequence, symbolName, chartType, granularity);
    }
    
    public long getId() {
        return mId;
    }
    
    public String getPlatformCode() {
        return mPlatformCode;
    }
    
    public String getUsername() {
        return mUsername;
    }
    
    public int getSequence() {
        return mSequence;
    }
    
    public void updateSymbolName(FxDatabaseHelper db, String symbolName) {
        // Writes only when the name actually changes; TextUtils.equals counts two nulls as equal,
        // so a null-to-null update is skipped.
        if (!TextUtils.equals(mSymbolName, symbolName)) {
            mSymbolName = symbolName;
            ChartInstanceMetaData.updateSymbolName(db, this);
        }
    }
    public String getSymbolName() {
        return mSymbolName;
    }
    
    /**
     * Unlike the symbol and granularity updates, this always writes, even when the type has not
     * changed.
     */
    public void updateChartType(FxDatabaseHelper db, Indicator chartType) {
        mType = chartType;
        ChartInstanceMetaData.updateChartType(db, this);
    }
    
    public Indicator getChartType() {
        return mType;
    }

    /**
     * Returns null when serialization throws IOException.
     */
    public String getSerializedChartType() {
        String result = null;
        try {
            result =  ObjectSerializer.serialize(mType);
        } catch (IOException e) {
            //Return null
        }
        return result;
    }
    
    public void updateGranularity(FxDatabaseHelper db, Granularity granularity) {
        // The write happens only when a granularity is already set and the new one is a different
        // instance, so a null current granularity is never replaced.
        if (mGranularity != null && mGranularity != granularity) {
            mGranularity = granularity;
            ChartInstanceMetaData.updateGranularity(db, this);
        }
    }
    
    public Granularity getGranularity() {
        return mGranularity;
    }
    
    public static ChartInstance[] getChartsByUser(FxDatabaseHelper db, String platformCode, String username) {
        return ChartInstanceMetaData.queryByUser(db, platformCode, username);
    }

    public ChartInstance save(FxDatabaseHelper db) {
        long id = ChartInstanceMetaData.save(db, this);
        // A different id yields a new instance copying the current symbol, type and granularity,
        // and callers must keep the returned object. For example, a new chart saved as row 9 comes
        // back as a copy with id 9.
        return (id != mId) ?
                new ChartInstance(id, mPlatformCode, mUsername, mSequence, mSymbolName, mType, mGranularity) :
                this;
    }
    
    public void remove(FxDatabaseHelper db) {
        ChartInstanceMetaData.remove(db, this);
    }

}
