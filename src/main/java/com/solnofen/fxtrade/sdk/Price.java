package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import unnamed.ObjectUtils;
import unnamed.ParcelUtils;
import unnamed.PriceOptions;

/**
 * The price of an instrument, with bid and ask rungs.
 */
public final class Price implements Comparable<Price>, Parcelable {
	public final long time;
	public final PriceRung[] bidRungs;
	public final PriceRung[] askRungs;
	public final boolean tradeable;
	public final BigDecimal closeoutBid;
	public final BigDecimal closeoutAsk;
	public final String instrumentName;
	public final BigDecimal homeConversionBid;
	public final BigDecimal homeConversionAsk;
	/** The units an order may take at the ask (short) and at the bid (long), when the server gives them. */
	public Integer askUnitsAvailable, bidUnitsAvailable;

	public Price(String instrument, long time, List<PriceRung> bidRungs, List<PriceRung> askRungs,
			BigDecimal closeoutBid, BigDecimal closeoutAsk, BigDecimal homeConversionBid, BigDecimal homeConversionAsk,
			boolean tradeable, PriceOptions options) {
		this(instrument, time, bidRungs, askRungs, closeoutBid, closeoutAsk, homeConversionBid, homeConversionAsk,
				tradeable);
		if (options != null) {
			askUnitsAvailable = options.askUnitsAvailable;
			bidUnitsAvailable = options.bidUnitsAvailable;
		}
	}

	/**
	 * A side with no book rungs reads its closeout value, so a null closeout makes the price
	 * incomplete.
	 */
	public static boolean isIncomplete(Price price) {
		return price == null || price.getAskPrice() == null || price.getBidPrice() == null;
	}

	public BigDecimal getMidpointFor(double units) {
		return getAskPriceFor(units).add(getBidPriceFor(units)).divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * @return Instrument's name, i.e EUR_USD.
	 */
	public String getInstrumentName() {
		return instrumentName;
	}

	/**
	 * @return The time when this price was measured (in milliseconds).
	 */
	public Date getTime() {
		return new Date(time);
	}

	/**
	 * Returns whether an account can trade this price.
	 *
	 * @return True if a trade can be executed at this price.
	 */
	public boolean isTradeable() {
		return tradeable;
	}

	/**
	 * @return Ask price.
	 *
	 * @see #getBidPrice()
	 */
	public BigDecimal getAskPrice() {
		// Index 0 always exists because of the closeout rung. With no ask rungs, this returns
		// closeoutAsk, which may be null.
		return askRungs[0].getPrice();
	}

	/**
	 * @param units Units the calculation is made for.
	 * @return weighted "average". "Average" is enclosed in quotes because what it represents is not an average but, rather, the mean price value at which {@code units} units could be traded for.
	 *
	 * @see #getAskPrice()
	 * @see #getBidPriceFor(double)
	 */
	public BigDecimal getAskPriceFor(double units) {
		return averagePriceFor(units, askRungs);
	}

	/**
	 * @return The best bid price.
	 *
	 * @see #getAskPrice()
	 */
	public BigDecimal getBidPrice() {
		return bidRungs[0].getPrice();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Price)) return false;

		Price price = (Price) o;
		// tradeable takes no part in equality, nor in hashCode.
		return TextUtils.equals(instrumentName, price.instrumentName)
				&& time == price.time
				&& ObjectUtils.areEqual(closeoutBid, price.closeoutBid)
				&& ObjectUtils.areEqual(closeoutAsk, price.closeoutAsk)
				&& Arrays.equals(bidRungs, price.bidRungs)
				&& Arrays.equals(askRungs, price.askRungs)
				&& ObjectUtils.areEqual(homeConversionBid, price.homeConversionBid)
				&& ObjectUtils.areEqual(homeConversionAsk, price.homeConversionAsk);
	}

	/**
	 *
	 * @param units Units the calculation is made for.
	 * @return The average bid price for {@code units}.
	 *
	 * @see #getAskPriceFor(double)
	 */
	public BigDecimal getBidPriceFor(double units) {
		return averagePriceFor(units, bidRungs);
	}

	/**
	 * Fills from index 0 onward, so rungs must be ordered best first. Example with asks (1.1000,
	 * 100) and (1.1002, 200): 250 units cost 100 × 1.1000 + 150 × 1.1002 = 275.03, and 275.03 /
	 * 250 = 1.10012. The result keeps the sum's scale plus three digits. The loop stops once the
	 * units are filled, so rungs past that point are not read.
	 */
	public final BigDecimal averagePriceFor(double desiredLiquidity, PriceRung[] source) {
		// Eliminate negative or zero liquidity, otherwise the calculation fails.
		desiredLiquidity = Math.max(desiredLiquidity, 1);
		BigDecimal sum = BigDecimal.ZERO;
		double accurateLiquidity = desiredLiquidity;

		for (PriceRung rung : source) {
			if (accurateLiquidity <= 0) {
				break;
			}
			final double rungLiquidity = rung.getLiquidity();
			final BigDecimal rungPrice = rung.getPrice();
			final double amount = Math.min(accurateLiquidity, rungLiquidity);
			sum = rungPrice.multiply(BigDecimal.valueOf(amount)).add(sum);
			accurateLiquidity -= amount;
		}
		return sum.setScale(sum.scale()+3,BigDecimal.ROUND_HALF_EVEN).divide(BigDecimal.valueOf(desiredLiquidity), BigDecimal.ROUND_HALF_EVEN);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; each term is multiplied by 31 and summed.
		int result = instrumentName.hashCode() * 31;
		result += (int)(time ^ (time >>> 32)) * 31;
		result += (closeoutBid == null ? 0 : closeoutBid.hashCode()) * 31;
		result += (closeoutAsk == null ? 0 : closeoutAsk.hashCode()) * 31;
		result += (bidRungs == null ? 0 : Arrays.hashCode(bidRungs)) * 31;
		result += (askRungs == null ? 0 : Arrays.hashCode(askRungs)) * 31;
		result += (homeConversionBid == null ? 0 : homeConversionBid.hashCode()) * 31;
		result += (homeConversionAsk == null ? 0 : homeConversionAsk.hashCode()) * 31;

		return result;
	}

	@Override
	public int compareTo(Price another) {
		// Orders by midpoint alone, so prices of different instruments or times can compare as 0
		// without being equal.
		return this.getMidpoint().compareTo(another.getMidpoint());
	}

	public Price(String instrumentName, long time, List<PriceRung> bids, List<PriceRung> asks, BigDecimal closeoutBid, BigDecimal closeoutAsk, BigDecimal homeConversionBid, BigDecimal homeConversionAsk, boolean tradeable) {
		this.instrumentName = instrumentName;
		this.time = time;
		// Each side ends with a closeout rung of unlimited liquidity
		final int bidCount = bids.size();
		// toArray fills the first bidCount slots of the larger array and writes null at index
		// bidCount, which the next line overwrites.
		bidRungs = bids.toArray(new PriceRung[bidCount + 1]);
		bidRungs[bidCount] = new PriceRung(closeoutBid, Long.MAX_VALUE);
		final int askCount = asks.size();
		askRungs = asks.toArray(new PriceRung[askCount + 1]);
		askRungs[askCount] = new PriceRung(closeoutAsk, Long.MAX_VALUE);
		this.closeoutBid = closeoutBid;
		this.closeoutAsk = closeoutAsk;
		this.homeConversionBid = homeConversionBid;
		this.homeConversionAsk = homeConversionAsk;
		this.tradeable = tradeable;
	}

	public BigDecimal getMidpoint() {
		// Rounds to the larger scale of the two prices: ask 1.1003 and bid 1.1000 give 2.2003 / 2
		// = 1.10015, which rounds half-even to 1.1002.
		return getAskPrice().add(getBidPrice()).divide(BigDecimal.valueOf(2), BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * The result is units × conversion × converted price, with no rounding. For example, 1000
	 * units with conversion 1 and a converted price of 1.25 give 1250.
	 */
	public BigDecimal calculateHomeAmount(double units, TradingSide.Converter toHome, BigDecimal conversion) {
		// The converter may yield null
		final BigDecimal convertTo = toHome.convert(this);
		if (convertTo == null) {
			return null;
		}
		return BigDecimal.valueOf(units).multiply(conversion).multiply(convertTo);
	}

	public PriceRung[] getAskRungs() {
		// Copies the rungs without the trailing closeout rung, so callers see only the book
		// levels.
		return Arrays.copyOfRange(askRungs, 0, askRungs.length - 1);
	}

	public PriceRung[] getBidRungs() {
		return Arrays.copyOfRange(bidRungs, 0, bidRungs.length - 1);
	}

	/**
	 * Calculate weighted average price for desired units.
	 */
	public BigDecimal getPriceForSide(TradingSide side, double units) {
		final PriceRung[] sortedRungs = side == TradingSide.SELL ? askRungs.clone() : bidRungs.clone();
		return averagePriceFor(units, sortedRungs);
	}

	public long getAvailableUnits(TradingSide side) {
		final PriceRung[] rungs = side == TradingSide.BUY ? getAskRungs() : getBidRungs();
		long liquidityTotal = 0;
		// Sums over the copies that exclude the closeout rung, whose Long.MAX_VALUE liquidity
		// would overflow the total.
		for (PriceRung rung : rungs) {
			liquidityTotal += rung.getLiquidity();
		}
		return liquidityTotal;
	}

	public BigDecimal getHomeConversionBid() {
		return homeConversionBid;
	}

	public BigDecimal getHomeConversionAsk() {
		return homeConversionAsk;
	}

	/**
	 *
	 * @param trade
	 * @return The best price for {@code trade}.
	 */
	public BigDecimal getPriceForTrade(Trade trade) {
		return getBestPrice(trade.getSide());
	}

	@Override
	public String toString() {
		// Rounds milliseconds to whole seconds, half-even: 1500 gives 2, and 2500 also gives 2.
		return instrumentName + " " + getBidPrice() + "/" + getAskPrice() + " @" + BigDecimal.valueOf(time).divide(BigDecimal.valueOf(1000), BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * Returns the best value for the given side. <em>Do not use for conversion.</em>
	 *
	 * @param side
	 * @return The first ask or bid rung's price.
	 */
	public BigDecimal getBestPrice(TradingSide side) {
		final PriceRung[] rungs = side == TradingSide.SELL ? askRungs : bidRungs;
		return rungs[0].getPrice();
	}

	public boolean hasHomeConversion() {
		return this.homeConversionAsk != null && this.homeConversionBid != null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The arrays read here already hold the closeout rung written by writeToParcel, so nothing is
	 * appended. The read order must match writeToParcel.
	 */
	public Price(Parcel source) {
		instrumentName = source.readString();
		time = source.readLong();
		Parcelable.Creator<PriceRung> creator = PriceRung.CREATOR;
		bidRungs = (PriceRung[])source.createTypedArray(creator);
		askRungs = (PriceRung[])source.createTypedArray(creator);
		tradeable = ParcelUtils.readBoolean(source);
		closeoutBid = ParcelUtils.readDecimal(source);
		closeoutAsk = ParcelUtils.readDecimal(source);
		homeConversionBid = ParcelUtils.readDecimal(source);
		homeConversionAsk = ParcelUtils.readDecimal(source);
		askUnitsAvailable = (Integer) source.readValue(Integer.class.getClassLoader());
		bidUnitsAvailable = (Integer) source.readValue(Integer.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(instrumentName);
		dest.writeLong(time);
		dest.writeTypedArray(bidRungs, flags);
		dest.writeTypedArray(askRungs, flags);
		ParcelUtils.writeBoolean(dest, tradeable);
		ParcelUtils.writeDecimal(dest, closeoutBid);
		ParcelUtils.writeDecimal(dest, closeoutAsk);
		ParcelUtils.writeDecimal(dest, homeConversionBid);
		ParcelUtils.writeDecimal(dest, homeConversionAsk);
		dest.writeValue(askUnitsAvailable);
		dest.writeValue(bidUnitsAvailable);
	}

	public static final Creator<Price> CREATOR = new Creator<Price>() {
		public Price createFromParcel(Parcel in) {
			return new Price(in);
		}

		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	public static class Builder {
		public String instrumentName;
		public long time;
		/**
		 * Rungs keep their insertion order and nothing sorts them later, so add the best price
		 * first.
		 */
		public List<PriceRung> bidRungs = new LinkedList<PriceRung>();
		public List<PriceRung> askRungs = new LinkedList<PriceRung>();
		public BigDecimal closeoutBid, closeoutAsk;
		public BigDecimal homeConversionBid, homeConversionAsk;
		public boolean tradeable = true;
		public Integer askUnitsAvailable, bidUnitsAvailable;

		public Price build() {
			return new Price(instrumentName, time, bidRungs, askRungs, closeoutBid, closeoutAsk, homeConversionBid, homeConversionAsk, tradeable,
					new PriceOptions(askUnitsAvailable, bidUnitsAvailable));
		}

		public Builder(String instrumentName, long time) {
			this.instrumentName = instrumentName;
			this.time = time;
		}

		public Builder addAskRung(PriceRung rung) {
			askRungs.add(rung);
			return this;
		}

		public Builder addBidRung(PriceRung rung) {
			bidRungs.add(rung);
			return this;
		}

		public Builder setCloseoutAsk(BigDecimal closeoutAsk) {
			this.closeoutAsk = closeoutAsk;
			return this;
		}

		public Builder setCloseoutBid(BigDecimal closeoutBid) {
			this.closeoutBid = closeoutBid;
			return this;
		}

		public Builder setHomeConversionBid(BigDecimal conversionBid) {
			this.homeConversionBid = conversionBid;
			return this;
		}

		public Builder setHomeConversionAsk(BigDecimal conversionAsk) {
			this.homeConversionAsk = conversionAsk;
			return this;
		}

		public Builder setTradeable(boolean tradeable) {
			this.tradeable = tradeable;
			return this;
		}

		public Builder setAskUnitsAvailable(int units) {
			this.askUnitsAvailable = units;
			return this;
		}

		public Builder setBidUnitsAvailable(int units) {
			this.bidUnitsAvailable = units;
			return this;
		}

		/**
		 * Convenience constructor only constructs a price with a single price rung per side.
		 *
		 */
		public Builder(String instrumentName, long time, BigDecimal bid, BigDecimal ask) {
			this.instrumentName = instrumentName;
			this.time = time;
			// Long.MAX_VALUE liquidity lets this single rung fill any size. The closeout rung
			// added by the Price constructor repeats the same price.
			this.addBidRung(new PriceRung(bid, Long.MAX_VALUE));
			this.addAskRung(new PriceRung(ask, Long.MAX_VALUE));
			this.closeoutBid = bid;
			this.closeoutAsk = ask;
		}
	}
}
