/*
 * Holds one candle's open, high, low and close prices. Jackson reads them from the single-letter
 * keys o, h, l and c, and any missing key defaults to 0.0. The class is Parcelable so it can be
 * passed between Android components.
 */
package com.solnofen.fxtrade.sdk

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class CandlePrice(
        @JsonProperty("o")
        val open: Double = 0.0,

        @JsonProperty("h")
        val high: Double = 0.0,

        @JsonProperty("l")
        val low: Double = 0.0,

        @JsonProperty("c")
        val close: Double = 0.0
) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them: open, high, low, close.
     * Changing either order silently swaps the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(open)
        parcel.writeDouble(high)
        parcel.writeDouble(low)
        parcel.writeDouble(close)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CandlePrice> {

        /**
         * Builds a flat candle; fromClose(1.1) gives open, high, low and close all equal to 1.1.
         */
        @JvmStatic
        fun fromClose(close: Double): CandlePrice = CandlePrice(close, close, close, close)

        override fun createFromParcel(parcel: Parcel): CandlePrice {
            return CandlePrice(parcel)
        }

        override fun newArray(size: Int): Array<CandlePrice?> {
            return arrayOfNulls(size)
        }
    }
}
