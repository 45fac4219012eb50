/*
 * Models a stop-loss as an optional price and distance plus a guaranteed flag, built through
 * static factories that return null when both price and distance are missing. Prices are rescaled
 * with half-even rounding, while distances pass through unchanged. Equality and hashing use all
 * three fields. Parcelling writes price, then distance, then the flag, and the creator reads them
 * back in that order.
 */
package com.solnofen.fxtrade.sdk

import android.os.Parcel
import android.os.Parcelable

import java.math.BigDecimal
import java.math.RoundingMode

import unnamed.StaticFactory

class StopLoss(val price: BigDecimal?,
			   val distance: BigDecimal?,
			   private val isGuaranteed: Boolean) : Parcelable {
	val guaranteed: Boolean
		get() = isGuaranteed

	override fun toString(): String {
		return (if (isGuaranteed) "GSL:" else "SL:") + price
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object StopLossFactory {
		@StaticFactory
		@JvmStatic
		fun ofPrice(scale: Int, price: BigDecimal?, account: FxAccount?): StopLoss? {
			return ofPriceAndDistance(scale, price, null, account)
		}

		@StaticFactory
		@JvmStatic
		fun ofPriceAndDistance(scale: Int, price: BigDecimal?, distance: BigDecimal?, account: FxAccount?): StopLoss? {
			// Returns null when neither price nor distance is given or when there is no account,
			// and otherwise takes the guaranteed flag from the account's limited-risk setting.
			if (price == null && distance == null || account == null) {
				return null
			}
			// With scale 2, HALF_EVEN rounding turns 1.235 into 1.24 and 1.245 into 1.24, because
			// ties go to the even neighbour.
			return StopLoss(
				price?.setScale(scale, RoundingMode.HALF_EVEN),
				distance,
				account.isLimitedRiskAccount
			)
		}

		@StaticFactory
		@JvmStatic
		fun ofPriceDistanceGuaranteed(scale: Int,
									  price: BigDecimal?,
									  distance: BigDecimal?,
									  isGuaranteed: Boolean): StopLoss? {
			// Unlike ofPriceAndDistance, this needs no account, since the caller supplies the
			// guaranteed flag directly.
			if (price == null && distance == null) {
				return null
			}
			return StopLoss(
				price?.setScale(scale, RoundingMode.HALF_EVEN), distance, isGuaranteed
			)
		}

		@StaticFactory
		@JvmStatic
		fun ofPriceGuaranteed(scale: Int, price: BigDecimal?, isGuaranteed: Boolean): StopLoss? {
			return ofPriceDistanceGuaranteed(scale, price, null, isGuaranteed)
		}

		@JvmField
		val CREATOR: Parcelable.Creator<StopLoss> = StopLossCreator ()
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is StopLoss) return false

		// BigDecimal equality also compares scale, so prices of 1.2 and 1.20 make two stop-losses
		// unequal here.
		if (distance != other.distance) return false
		if (price != other.price) return false
		return isGuaranteed == other.isGuaranteed
	}

	override fun hashCode(): Int {
		var result = price?.hashCode() ?: 0
		result = 31 * result + (distance?.hashCode() ?: 0)
		result = 31 * result + isGuaranteed.hashCode()
		return result
	}

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.run {
			writeSerializable(price)
			writeSerializable(distance)
			// The flag is written as the int 1 or 0, and the creator decodes any nonzero value as
			// true.
			writeInt(if (isGuaranteed) 1 else 0)
		}
	}

	class StopLossCreator : Parcelable.Creator<StopLoss> {
		override fun newArray(size: Int): Array<out StopLoss?> {
			return arrayOfNulls(size)
		}

		override fun createFromParcel(parcel: Parcel): StopLoss {
			return StopLoss(
				parcel.readSerializable() as BigDecimal?,
				parcel.readSerializable() as BigDecimal?,
				parcel.readInt() != 0)
		}
	}
}
