/*
 * Holds an alert as a pair of strings and carries it across Android Parcel boundaries.
 * writeToParcel writes type, then value, and createFromParcel reads them back in that same order,
 * so the two methods must change together.
 */
package com.solnofen.fxtrade.gcm

import android.os.Parcel
import android.os.Parcelable

data class AlertConfig(
    val type: String,
    val value: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertConfig> = object : Parcelable.Creator<AlertConfig> {
            override fun createFromParcel(parcel: Parcel): AlertConfig {
                return AlertConfig(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<AlertConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because only two strings are written, with no file descriptors to flag.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(value)
    }
}
