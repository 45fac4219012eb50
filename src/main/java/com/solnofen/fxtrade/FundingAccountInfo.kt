/*
 * Carries a funding account's id, name, currency, live flag and type across a Parcel, and the
 * CREATOR reads the fields back in the same order writeToParcel writes them.
 */
package com.solnofen.fxtrade

import android.os.Parcel
import android.os.Parcelable

data class FundingAccountInfo(
    val accountId: String,
    val accountName: String?,
    val accountCurrency: String,
    val isLive: Boolean,
    val type: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(accountId)
            writeString(accountName)
            writeString(accountCurrency)
            // isLive goes as an int, 1 for true and 0 for false, and reading treats any non-zero
            // value as true.
            writeInt(if (isLive) 1 else 0)
            writeString(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FundingAccountInfo> = FundingAccountInfoCreator()

        class FundingAccountInfoCreator : Parcelable.Creator<FundingAccountInfo> {
            override fun createFromParcel(parcel: Parcel): FundingAccountInfo {
                // Reads must follow the write order, and only accountName may be null: the other
                // strings throw through !! if null.
                return FundingAccountInfo(
                    accountId = parcel.readString()!!,
                    accountName = parcel.readString(),
                    accountCurrency = parcel.readString()!!,
                    isLive = parcel.readInt() != 0,
                    type = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<FundingAccountInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
