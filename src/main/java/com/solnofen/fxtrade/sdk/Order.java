/*
 * Holds a pending order's own terms on top of the fields kept by AbstractTrade: trading type,
 * expiry in epoch milliseconds, and optional upper and lower price bounds. It also carries these
 * through an Android Parcel. The Builder assembles an Order in three ways: from plain setters,
 * from OrderParams for a new order, or from an OrderModification that lays changed fields over an
 * existing order. build() turns the loose stop-loss price and guaranteed flag into a StopLoss
 * before calling the full constructor. Order(Parcel) must read fields in the same order
 * writeToParcel writes them, parent fields first.
 */
package com.solnofen.fxtrade.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

import unnamed.DecimalUtils;
import unnamed.OrderModification;
import unnamed.OrderParams;
import unnamed.ParcelUtils;

/**
 * Represents an order.
 */
public final class Order extends AbstractTrade {
	public final TradingType tradingType;
	/**
	 * Epoch milliseconds, as getExpiryDate and the builder's setExpiry treat it; a builder that
	 * never sets it leaves 0.
	 */
	public final long expiry;
	public final BigDecimal upperBound;
	public final BigDecimal lowerBound;

	/**
	 * Creates a new Order instance.
	 */
	public Order(long id, String instrument, double amount, TradingSide side, TradingType tradingType, long creationDate, BigDecimal limitPrice, BigDecimal takeProfit, StopLoss stopLoss, long expiry, BigDecimal upperBound, BigDecimal lowerBound, TrailingStop trailingStop) {
		super(id, amount, side, instrument, creationDate, limitPrice, takeProfit, stopLoss, trailingStop);
		this.tradingType = tradingType;
		this.expiry = expiry;
		this.upperBound = upperBound;
		this.lowerBound = lowerBound;
	}

	/**
	 *
	 * @return the expiry date of the order.
	 */
	public Date getExpiryDate() {
		// Builds a new Date on each call, so callers can change it without touching the order; an
		// expiry of 0 yields the epoch start.
		return new Date(expiry);
	}

	/**
	 *
	 * @return True if this order has a lower bound, otherwise, false.
	 */
	public boolean hasLowerBound() {
		return DecimalUtils.isSet(lowerBound);
	}

	/**
	 *
	 * @return True if this order has an upper bound or false;
	 */
	public boolean hasUpperBound() {
		return DecimalUtils.isSet(upperBound);
	}

	/**
	 *
	 * @return the order's lower bound price
	 */
	public BigDecimal getLowerBound() {
		return lowerBound;
	}

	/**
	 *
	 * @return trading type
	 */
	public TradingType getTradingType() {
		return tradingType;
	}

	/**
	 *
	 * @return the order's upper bound price.
	 */
	public BigDecimal getUpperBound() {
		return upperBound;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(64);
		buffer.append(tradeId)
				.append(" (").append(side.name()).append(" ")
				.append(tradingType.name()).append(" ")
				.append(amount).append(" ")
				.append(instrument).append(" ")
				.append(price);
		if (hasTakeProfit()) {
			buffer.append(" TP: ").append(takeProfit);
		}
		if (hasStopLoss()) {
			buffer.append(" SL: ").append(stopLoss.toString());
		}
		if (hasTrailingStop()) {
			buffer.append(" TS: ").append(trailingStop.toString());
		}
		if (hasUpperBound()) {
			buffer.append(" UB: ").append(upperBound);
		}
		if (hasLowerBound()) {
			buffer.append(" LB: ").append(lowerBound);
		}
		// Both times are epoch milliseconds shown in seconds; dividing by 1000 always ends
		// exactly, so 1500 prints as 1.5 and no rounding mode is needed.
		return buffer.append(") @").append(BigDecimal.valueOf(time).divide(BigDecimal.valueOf(1000)))
				.append(" (EXP: ").append(BigDecimal.valueOf(expiry).divide(BigDecimal.valueOf(1000))).append(")")
				.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parent's fields go first, and Order(Parcel) calls super(source) first to match;
		// reordering either side shifts every field read after it.
		super.writeToParcel(out, flags);

		// Read back with TradingType.valueOf, so the written string must be the constant's name,
		// and tradingType must not be null here.
		out.writeString(tradingType.toString());
		out.writeLong(expiry);

		ParcelUtils.writeDecimal(out, upperBound);
		ParcelUtils.writeDecimal(out, lowerBound);
	}

	public Order(Parcel source) {
		super(source);
		tradingType = TradingType.valueOf(source.readString());
		expiry = source.readLong();

		// Bounds are read upper then lower, the same order writeToParcel used.
		upperBound = ParcelUtils.readDecimal(source);
		lowerBound = ParcelUtils.readDecimal(source);
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	/**
	 * Builder for {@link Order}.
	 */
	public static class Builder {
		public long id, time;
		public boolean guaranteedStopLoss = false;
		public String instrument;
		public double units;
		public TradingSide side;
		public TradingType type;
		public BigDecimal price, takeProfitPrice;

		/**
		 * May be <code>null</code>
		 */
		public BigDecimal stopLossPrice;

		public BigDecimal upperBound, lowerBound;
		/**
		 * May be <code>null</code>
		 */
		public TrailingStop trailingStop;
		public long expiry;

		public Builder() {
		}

		/**
		 * @param params May not be <code>null</code>
		 */
		public Builder(OrderParams params) {
			// id, time, expiry and trailingStop keep their defaults (0, 0, 0 and null), so a new
			// order has no id or expiry until the setters fill them.
			instrument = params.getInstrument();
			units = params.getUnits();
			side = params.getSide();
			// Type is always MARKET_IF_TOUCHED here
			type = TradingType.MARKET_IF_TOUCHED;
			price = params.getPrice();
			takeProfitPrice = params.getTakeProfitPrice();
			StopLoss stopLoss = params.getStopLoss();
			// With no stop loss in the params, stopLossPrice stays null, which makes build()
			// create no StopLoss, and the guaranteed flag is set to false.
			if (stopLoss == null) {
				stopLossPrice = null;
				guaranteedStopLoss = false;
			} else {
				stopLossPrice = stopLoss.getPrice();
				guaranteedStopLoss = stopLoss.getGuaranteed();
			}
			upperBound = params.getUpperBound();
			lowerBound = params.getLowerBound();
		}

		/**
		 * @param orderMod May not be <code>null</code>
		 */
		public Builder(OrderModification orderMod) {
			// note that SL != null means that it has price and optionally gtls
			final Order currentOrder = orderMod.getOrder();
			// Each field below takes the modification's value when it gives one and otherwise the
			// current order's. A modification that carries only a new take-profit therefore keeps
			// the old stop loss, bounds and trailing stop.
			id = currentOrder.tradeId;
			instrument = currentOrder.instrument;
			// -1.0 means the units are left unchanged
			units = orderMod.getUnits() != -1.0 ? orderMod.getUnits() : currentOrder.price;
			side = currentOrder.side;
			type = Order.tradingTypeOf(currentOrder);
			price = orderMod.getPrice() != null ? orderMod.getPrice() : currentOrder.amount;
			takeProfitPrice = orderMod.getTakeProfitPrice() != null ? orderMod.getTakeProfitPrice() : currentOrder.takeProfit;
			StopLoss newSL = orderMod.getStopLoss();
			// When neither the modification nor the current order has a stop loss, stopLossPrice
			// stays null and guaranteedStopLoss false, so build() makes no StopLoss.
			if (newSL == null) {
				// If old SL was not null then it was left unchanged so use it..
				if (currentOrder.stopLoss != null) {

					stopLossPrice = currentOrder.stopLoss.getPrice();
					guaranteedStopLoss = currentOrder.stopLoss.getGuaranteed();
				}
			} else {
				// A new stop loss replaces the old one.
				stopLossPrice = newSL.getPrice();
				guaranteedStopLoss = newSL.getGuaranteed();
			}
			upperBound = orderMod.getUpperBound() != null ? orderMod.getUpperBound() : Order.upperBoundOf(currentOrder);
			lowerBound = orderMod.getLowerBound() != null ? orderMod.getLowerBound() : Order.lowerBoundOf(currentOrder);
			// There are three cases. A null distance keeps the current trailing stop. A distance
			// equal to zero by compareTo, so 0.00 counts as well, removes it. Any other value
			// builds a new one from that pip distance.
			if (orderMod.getTrailingStopDistance() == null) {
				trailingStop = currentOrder.trailingStop;
			} else if (orderMod.getTrailingStopDistance().compareTo(BigDecimal.ZERO) == 0) {
				trailingStop = null; // zero distance removes the trailing stop
			} else {
				final TrailingStop.Builder tsBuilder = new TrailingStop.Builder();
				tsBuilder.withDistancePips(orderMod.getTrailingStopDistance());
				trailingStop = tsBuilder.build();
			}
			// Expiry always comes from the modification, with no fallback to the current order's
			// expiry.
			expiry = orderMod.getExpiry();
		}

		public Order build() {
			// The guaranteed flag only counts when a price is set. The StopLoss's second argument
			// is passed as null.
			StopLoss stopLoss = (stopLossPrice == null) ? null : new StopLoss(stopLossPrice, null, guaranteedStopLoss);
			return new Order(id, instrument, units, side, type,
					time, price, takeProfitPrice, stopLoss, expiry, upperBound, lowerBound, trailingStop
			);
		}

		public Builder setExpiry(Date expiry) {
			// Stores epoch milliseconds from the date; a null date throws NullPointerException.
			this.expiry = expiry.getTime();
			return this;
		}

		public Builder setId(long id) {
			this.id = id;
			return this;
		}

		public Builder setLowerBound(BigDecimal lowerBound) {
			this.lowerBound = lowerBound;
			return this;
		}

		public Builder setPrice(BigDecimal price) {
			this.price = price;
			return this;
		}

		public Builder setSide(TradingSide side) {
			this.side = side;
			return this;
		}

		public Builder setStopLossPrice(BigDecimal stopLossPrice) {
			this.stopLossPrice = stopLossPrice;
			return this;
		}

		public Builder setGuaranteedStopLoss(boolean guaranteedStopLoss) {
			this.guaranteedStopLoss = guaranteedStopLoss;
			return this;
		}

		public Builder setInstrument(String instrument) {
			this.instrument = instrument;
			return this;
		}

		public Builder setTakeProfitPrice(BigDecimal takeProfitPrice) {
			this.takeProfitPrice = takeProfitPrice;
			return this;
		}

		public Builder setTime(Date time) {
			this.time = time.getTime();
			return this;
		}

		public Builder setTrailingStop(TrailingStop trailingStop) {
			this.trailingStop = trailingStop;
			return this;
		}

		public Builder setType(TradingType type) {
			this.type = type;
			return this;
		}

		public Builder setUnits(double units) {
			this.units = units;
			return this;
		}

		public Builder setUpperBound(BigDecimal upperBound) {
			this.upperBound = upperBound;
			return this;
		}
	}

	/**
	 * Static accessors that Builder(OrderModification) uses to read the current order's type and
	 * bounds.
	 */
	public static TradingType tradingTypeOf(Order order) {
		return order.tradingType;
	}

	public static BigDecimal upperBoundOf(Order order) {
		return order.upperBound;
	}

	public static BigDecimal lowerBoundOf(Order order) {
		return order.lowerBound;
	}
}
