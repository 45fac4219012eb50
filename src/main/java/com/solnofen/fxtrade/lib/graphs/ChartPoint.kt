/*
 * A mutable chart point that holds a millisecond-style Long x and a Double y. Jackson ignores any
 * "stability" property during deserialization. Parceling writes x and then y, and the creator
 * reads them back in the same order.
 */
package com.solnofen.fxtrade.lib.graphs

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(value = ["stability"])
data class ChartPoint(
    @JvmField var x: Long = 0L,
    @JvmField var y: Double = 0.0
) : Parcelable {
    /** Java callers read the point both as fields and through these getters. */
    fun getX(): Long = x

    fun getY(): Double = y

    /**
     * Mutates in place. Because this is a data class, equals and hashCode change with the new
     * values.
     */
    fun set(x: Long, y: Double) {
        this.x = x
        this.y = y
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(x)
        out.writeDouble(y)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChartPoint> = ChartPointCreator()
    }

    class ChartPointCreator : Parcelable.Creator<ChartPoint> {
        override fun createFromParcel(parcel: Parcel): ChartPoint {
            return ChartPoint(parcel.readLong(), parcel.readDouble())
        }

        /**
         * Slots start null, as the Parcelable.Creator contract expects.
         */
        override fun newArray(size: Int): Array<out ChartPoint?> {
            return arrayOfNulls(size)
        }
    }
}
