package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.Logger;

/**
 * A tradable instrument, for example a currency pair (EUR/USD), an index,
 * or a commodity (oil, gold).
 */
public final class Instrument implements Comparable<Instrument> {
	public final String name;
	public final String displayName;
	public final BigDecimal pip;
	public final long maxTradeUnits;
	public final BigDecimal displayPrecision;
	public final BigDecimal marginRate;
	public final String baseCurrency;
	public final String quoteCurrency;

	public Instrument(String name, String displayName, BigDecimal pip, long maxTradeUnits, BigDecimal displayPrecision, BigDecimal marginRate) {
		this(name, displayName, pip, maxTradeUnits, displayPrecision, marginRate, null, null);
	}

	/**
	 * Returns the instrument's base currency --i.e. the first currency in the pair--
	 * if applicable
	 */
	public String getBaseCurrency() {
		return baseCurrency;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Crude comparison using instrument display name
	 */
	@Override
	public int compareTo(Instrument instrument) {
		// Orders by displayName, while equals and hashCode use name. A sorted set or map therefore
		// treats two instruments that share a display name as one. A null displayName on either
		// side throws NullPointerException.
		return displayName.compareTo(instrument.displayName);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Instrument)) return false;

		Instrument instrument = (Instrument) o;
		// Identity is the instrument name alone; no other field takes part, which matches
		// hashCode.
		return name.equals(instrument.name);
	}

	/**
	 * Converts the decimal <code>pips</code> value to the correct decimal denominated in the instrument's currency.
	 * @param pips Decimal denominated in pips, for example 0, 1.23
	 * @return Decimal denominated in the instrument's currency
	 */
	public BigDecimal convertPipsToPrice(BigDecimal pips) {
		// With pip 0.0001, 1.23 pips gives 0.000123. 10 pips gives 0.0010, which is stripped to
		// 0.001.
		return pips.multiply(getPip()).stripTrailingZeros();
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * @return Trailing stop distance in pips
	 */
	public int getTrailingStopPips() {
		// Converts a price distance to whole pips by shifting the decimal point by the pip scale.
		// With pip 0.0001 (scale 4), a distance of 0.0025 gives 25. intValue drops any fraction,
		// so 0.00255 also gives 25. trailingStopDistance must be set; the constructors with fewer
		// than 13 arguments pass null.
		return trailingStopDistance.scaleByPowerOfTen(getPipScale()).intValue();
	}

	/**
	 * Returns guaranteed stop loss mode allowed for this instrument
	 *
	 * @return stop loss mode
	 */
	public GslMode getGslMode() {
		return gslMode;
	}

	/**
	 * Returns the margin rate applicable to this instrument
	 *
	 * @return margin rate as decimal value
	 */
	public BigDecimal getMarginRate() {
		return marginRate;
	}

	/**
	 * Get the maximum units that can be traded for this instrument
	 *
	 * @return maximum tradeable units
	 */
	public long getMaxTradeUnits() {
		return maxTradeUnits;
	}

	/**
	 * Returns the minimum distance that a trailing stop loss can be set to
	 * for this instrument
	 *
	 * @return minimum trailing stop distance
	 */
	public BigDecimal getTrailingStopMinimum() {
		return trailingStopMinimum;
	}

	/**
	 * Returns the maximum distance that a trailing stop loss can be set to
	 * for this instrument
	 *
	 * @return maximum trailing stop distance
	 */
	public BigDecimal getMaxTrailingStop() {
		return maxTrailingStop;
	}

	/**
	 * Returns the pip size of this instrument
	 *
	 * @return pip size
	 */
	public BigDecimal getPip() {
		return pip;
	}

	/**
	 * @return The number of decimal places <code>pip</code> contains
	 */
	public int getPipScale() {
		// Scale counts trailing zeros as written: 0.0001 gives 4, but 0.00010 gives 5, which
		// shifts getTrailingStopPips by a factor of ten.
		return pip.scale();
	}

	/**
	 * @return display precision
	 */
	public BigDecimal getDisplayPrecision() {
		return displayPrecision;
	}

	public int getDisplayPrecisionScale() {
		return displayPrecision.scale();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(128);
		buffer.append(name);
		if (!name.equals(displayName)) {
			buffer.append(" (");
			buffer.append(displayName);
			buffer.append(")");
		}
		return buffer
				.append(" Pip: ").append(pip)
				.append(" MaxTradeUnits: ").append(maxTradeUnits)
				.append(" Precision: ").append(displayPrecision)
				.append(" MarginRate: ").append(marginRate)
				.toString();
	}

	public String getQuoteCurrency() {
		return quoteCurrency;
	}

	public String getName() {
		return name;
	}

	public int getPipPrecision() {
		return pipPrecision;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Simplified broad categorization. NOTE special values SEARCH, POPULAR and FAVORITES prepended to the type list so we
	 * cannot use <code>values()</code>.
	 */
	public static enum Category {
		SEARCH, POPULAR, FAVORITES, CURRENCY, BOND, INDEX, CFD, COMMODITY, METAL, CRYPTO, OTHER, FEED, ALERTS;

		public static Category[] getAll() {
			return new Category[]{SEARCH, POPULAR, FAVORITES, CURRENCY, BOND, INDEX, CFD, COMMODITY, METAL, CRYPTO, OTHER, FEED, ALERTS};
		}
	}

	public static enum Type {
		CURRENCY, BOND, INDEX, CFD, COMMODITY, METAL, CRYPTO, OTHER;

		public static Type[] getAll() {
			return new Type[]{CURRENCY, BOND, INDEX, CFD, COMMODITY, METAL, CRYPTO, OTHER};
		}
	}

	public Type type;
	public Category category;
	public GslMode gslMode;
	public BigDecimal trailingStopMinimum;
	public BigDecimal trailingStopDistance;
	public final int pipPrecision;
	public final BigDecimal maxTrailingStop;
	/** Decimals a units amount may have (the v20 tradeUnitsPrecision; 0: whole units). */
	public int unitsPrecision = 0;
	/** The smallest units a trade may have (the v20 minimumTradeSize). */
	public BigDecimal minimumTradeSize = BigDecimal.ONE;

	public int getUnitsPrecision() {
		return unitsPrecision;
	}

	public BigDecimal getMinimumTradeSize() {
		return minimumTradeSize;
	}

	/** The smallest distance a guaranteed stop loss may have from the price (the v20 minimumGuaranteedStopLossDistance; null: not given). */
	public BigDecimal minimumGslDistance;

	public BigDecimal getMinimumGslDistance() {
		return minimumGslDistance;
	}

	public static class Builder {
		public Builder(String name) {
			this.name = name;
		}

		/**
		 * No setter assigns category, so it reaches the constructor as null and is derived from
		 * type. If setType was never called, both type and category stay null.
		 */
		public Instrument build() {
			Instrument instrument = new Instrument(name, displayName, pip, maxTradeUnits, displayPrecision, marginRate,
					type, category, gslMode,
					trailingStopMinimum, trailingStopDistance, pipPrecision, maxTrailingStop
			);
			instrument.unitsPrecision = unitsPrecision;
			instrument.minimumTradeSize = minimumTradeSize;
			instrument.minimumGslDistance = minimumGslDistance;
			return instrument;
		}

		public Builder setUnitsPrecision(int unitsPrecision) {
			this.unitsPrecision = unitsPrecision;
			return this;
		}

		public Builder setMinimumTradeSize(BigDecimal minimumTradeSize) {
			this.minimumTradeSize = minimumTradeSize;
			return this;
		}

		public Builder setMinimumGslDistance(BigDecimal minimumGslDistance) {
			this.minimumGslDistance = minimumGslDistance;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}

		public Builder setTrailingStopDistance(BigDecimal trailingStopDistance) {
			this.trailingStopDistance = trailingStopDistance;
			return this;
		}

		public Builder setGslMode(String gslModeName) {
			// Unlike setType, there is no fallback here: an unknown name throws
			// IllegalArgumentException and null throws NullPointerException.
			gslMode = GslMode.valueOf(gslModeName);
			return this;
		}

		public Builder setType(String typeName) {
			try {
				typeName = typeName.toUpperCase(Locale.US);
				type = Type.valueOf(typeName);
			} catch (Exception e) {
				type = Type.OTHER;
				// Unknown types fall back to OTHER instead of failing
				Logger.e(e, "Assigning unrecognized type '" + typeName + "' as OTHER");
			}
			return this;
		}

		public Builder setMarginRate(BigDecimal marginRate) {
			this.marginRate = marginRate;
			return this;
		}

		public Builder setMaxTradeUnits(long maxTradeUnits) {
			this.maxTradeUnits = maxTradeUnits;
			return this;
		}

		public Builder setTrailingStopMinimum(BigDecimal trailingStopMinimum) {
			this.trailingStopMinimum = trailingStopMinimum;
			return this;
		}

		public Builder setMaxTrailingStop(BigDecimal maxTrailingStop) {
			this.maxTrailingStop = maxTrailingStop;
			return this;
		}

		public Builder setPip(BigDecimal pip) {
			this.pip = pip;
			return this;
		}

		public Builder setDisplayPrecision(BigDecimal displayPrecision) {
			this.displayPrecision = displayPrecision;
			return this;
		}

		public Builder setPipPrecision(int displayPrecision) {
			this.pipPrecision = displayPrecision;
			return this;
		}

		public String name;
		public String displayName;
		public BigDecimal pip;
		public long maxTradeUnits;
		public BigDecimal displayPrecision;
		public BigDecimal marginRate;
		public BigDecimal minimumGslDistance;
		public Type type;
		public Category category;
		/**
		 * These defaults match the 9-argument constructor, except that the trailing stop values
		 * are ZERO here rather than null.
		 */
		public GslMode gslMode = GslMode.DISABLED;
		public BigDecimal trailingStopMinimum = BigDecimal.ZERO;
		public BigDecimal trailingStopDistance = BigDecimal.ZERO;
		public int pipPrecision = 0;
		public BigDecimal maxTrailingStop = BigDecimal.ONE;
		public int unitsPrecision = 0;
		public BigDecimal minimumTradeSize = BigDecimal.ONE;
	}

	public Instrument(String name, String displayName, BigDecimal pip, long maxTradeUnits, BigDecimal displayPrecision, BigDecimal marginRate, Type type, Category category) {
		this(name, displayName, pip, maxTradeUnits, displayPrecision, marginRate, type, category, GslMode.DISABLED);
	}

	public Instrument(String name, String displayName, BigDecimal pip, long maxTradeUnits, BigDecimal displayPrecision, BigDecimal marginRate, Type type, Category category, GslMode gslMode) {
		this(name, displayName, pip, maxTradeUnits, displayPrecision, marginRate, type, category, gslMode,
				null, null, 0, BigDecimal.ONE);
	}

	public Instrument(String name, String displayName, BigDecimal pip, long maxTradeUnits, BigDecimal displayPrecision,
	                  BigDecimal marginRate, Type type, Category category, GslMode gslMode,
	                  BigDecimal trailingStopMinimum, BigDecimal trailingStopDistance, int pipPrecision, BigDecimal maxTrailingStop
	) {
		super();
		this.name = name;
		this.displayName = displayName;
		this.pip = pip;
		this.maxTradeUnits = maxTradeUnits;
		this.displayPrecision = displayPrecision;
		this.marginRate = marginRate;
		// The name must hold '/' or '_' between the two currencies: "EUR_USD" gives base "EUR" and
		// quote "USD". A name with neither separator splits into one element, and currencies[1]
		// throws ArrayIndexOutOfBoundsException.
		final String[] currencies = name.split("[/_]");
		this.baseCurrency = currencies[0];
		this.quoteCurrency = currencies[1];
		this.type = type;
		this.category = category;
		// Without a given category it is derived from the type; favourites, popular and alerts are not set here
		if (category == null && type != null) {
			// Every Type constant needs a Category constant with the same name. A Type added
			// without one makes valueOf throw IllegalArgumentException here. With a null type,
			// category stays null.
			this.category = Category.valueOf(type.name());
		}
		this.gslMode = gslMode;
		this.trailingStopMinimum = trailingStopMinimum;
		this.trailingStopDistance = trailingStopDistance;
		this.pipPrecision = pipPrecision;
		this.maxTrailingStop = maxTrailingStop;
	}
}
