/*
 * Carries a guaranteed stop-loss mode and mutability pair across Android parcels by writing each
 * enum as its constant name and restoring each one by name in the same order.
 */
package com.solnofen.fxtrade.sdk

import android.os.Parcel
import android.os.Parcelable

data class GuaranteedStopLossOrder(val mode: GslMode, val mutability: GslMutability) : Parcelable {
	fun isRequired() = mode == GslMode.REQUIRED

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.run {
			writeString(mode.name)
			writeString(mutability.name)
		}
	}

	class GuaranteedStopLossOrderCreator : Parcelable.Creator<GuaranteedStopLossOrder> {
		override fun newArray(size: Int): Array<out GuaranteedStopLossOrder?> {
			return arrayOfNulls(size)
		}

		override fun createFromParcel(parcel: Parcel): GuaranteedStopLossOrder {

			// Reads must follow the write order, mode then mutability, and a name that matches no
			// constant makes valueOf throw.
			val gslMode = java.lang.Enum.valueOf(GslMode::class.java, parcel.readString())
			val mutability = java.lang.Enum.valueOf(GslMutability::class.java, parcel.readString())
			return GuaranteedStopLossOrder(gslMode, mutability)
		}
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<GuaranteedStopLossOrder> = GuaranteedStopLossOrderCreator ()
	}
}
