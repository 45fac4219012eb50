/*
 * Holds one order-book level, a price and the units available at it, and carries both through an
 * Android Parcel. Price adds a rung of this type with Long.MAX_VALUE liquidity at the closeout
 * price to each side.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import unnamed.ParcelUtils;

/**
 * Represents a price rung offered in the live order book, for example (0.919,1000).
 *
 * @see {@link Price#bidRungs} | {@link Price#askRungs}
 */
public class PriceRung implements Parcelable {
	public final BigDecimal price;
	public final long liquidity;

	public PriceRung(BigDecimal price, long liquidity) {
		this.price = price;
		this.liquidity = liquidity;
	}
	public long getLiquidity() {
		return liquidity;
	}

	public BigDecimal getPrice() {
		return price;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PriceRung)) return false;

		PriceRung priceRung = (PriceRung) o;

		// BigDecimal.equals also compares scale, so rungs priced 1.10 and 1.1 with equal liquidity
		// are not equal; hashCode follows the same rule.
		return price.equals(priceRung.price)
				&& liquidity == priceRung.liquidity;
	}

	@Override
	public int hashCode() {
		int result = price.hashCode();
		// Folds the 64-bit liquidity into 32 bits by XOR of its two halves, as Long.hashCode does.
		result = 31 * result + (int) (liquidity ^ (liquidity >>> 32));
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public PriceRung(Parcel source) {
		// Reads liquidity before price, the order writeToParcel writes them; swapping either side
		// garbles both fields.
		liquidity = source.readLong();
		price = ParcelUtils.readDecimal(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(liquidity);
		ParcelUtils.writeDecimal(dest, price);
	}

	public static final Creator<PriceRung> CREATOR = new Creator<PriceRung>() {
		@Override
		public PriceRung createFromParcel(Parcel source) {
			return new PriceRung(source);
		}

		@Override
		public PriceRung[] newArray(int size) {
			return new PriceRung[size];
		}
	};
}
