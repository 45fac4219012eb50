package com.solnofen.fxtrade.lib.utils;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Class used to parse price data and return strings of the various elements
 * contained within.
 */
public class PriceUtils {

	/** Formatted price information as per instrument precision requirements */
	private final String mFormattedBidPrice;
	private final String mFormattedAskPrice;
	private final String mFormattedMidPrice;

	private final String mFormattedSpread;

	/** Index locations within mFormattedPrice*Price where substrings can be taken from */
	private final int mBidPipStartIndex;
	private final int mAskPipStartIndex;
	private final int mMidPipStartIndex;

	private final int mBidPipEndIndex;
	private final int mAskPipEndIndex;
	private final int mMidPipEndIndex;

	/** Other data members */
	private final Price mPrice;
	private final Instrument mInstrument;

	/**
	 * Formats the price as taken for a single unit.
	 */
	public PriceUtils(final Price price, final Instrument instrument, RoundingMode roundingMode) {
		this(price, instrument, 1, roundingMode);
	}

	/**
	 * Constructor.
	 * 
	 * @param price
	 *            Price object that will be parsed.
	 * @param instrument
	 *            Instrument that identifies the price object. This information
	 *            is needed in order to calculate the proper decimal positions.
	 * @param units
	 *            Number of units the price is taken for
	 */
	public PriceUtils(final Price price, final Instrument instrument, final int units, RoundingMode roundingMode) {
		// Set data members
		mInstrument = instrument;
		mPrice = price;

		// One formatter fixed to the instrument's precision serves bid, ask and mid, so their
		// decimal positions line up.
		final DecimalFormat nf = getFormatter(mInstrument, roundingMode);
		final BigDecimal effectiveBid = mPrice.getBidPriceFor(units);
		mFormattedBidPrice = formatPrice(nf, effectiveBid);

		final BigDecimal effectiveAsk = mPrice.getAskPriceFor(units);
		mFormattedAskPrice = formatPrice(nf, effectiveAsk);

		final BigDecimal midPoint = mPrice.getMidpointFor(units);
		mFormattedMidPrice = formatPrice(nf, midPoint);

		// Grouping is disabled, so once the decimal symbol is found the
		// indices are set; without one the whole string is the integer part
		final char decSep = nf.getDecimalFormatSymbols().getDecimalSeparator();
		// indexOf returns -1 when the precision is zero and no separator is printed. The string
		// length then marks where a fraction would start.
		final int askDecimalIndex = mFormattedAskPrice.indexOf(decSep) == -1 ? mFormattedAskPrice.length() : mFormattedAskPrice.indexOf(decSep);
		final int bidDecimalIndex = mFormattedBidPrice.indexOf(decSep) == -1 ? mFormattedBidPrice.length() : mFormattedBidPrice.indexOf(decSep);
		final int midDecimalIndex = mFormattedMidPrice.indexOf(decSep) == -1 ? mFormattedMidPrice.length() : mFormattedMidPrice.indexOf(decSep);

		// Find the number of digits occurring after the decimal place. This is
		// necessary because the pip location differs based on the value of the
		// pip parameter.
		// e.g.
		// EUR/USD has a pip value of .0001 so the end index of the pips is 4
		// digits after the decimal point
		// while USD/JPY has a pip value of .01 so the end index of the pips is
		// two digits after the decimal point.
		int pipDistance;
		if (mInstrument.getPip().floatValue() < 1.0F) {
			pipDistance = (int) Math.log10(1.0 / mInstrument.getPip().doubleValue());
		} else {
			// A pip of 1 or more gives a zero or negative distance. Pip 1 gives -1 and pip 10
			// gives -2, moving the pip end left of the separator.
			pipDistance = (int) Math.log10(mInstrument.getPip().floatValue() * 10.0f) * -1;
		}

		// Pips are the two characters ending at the pip position; if the
		// decimal separator falls among them, only one digit is taken
		mAskPipEndIndex = (askDecimalIndex + pipDistance) + 1;
		// With a distance of 1 the separator would fall inside the two characters. For example,
		// "12.34" with pip 0.1 gives pips "3", base "12." and pipette "4".
		if (mFormattedAskPrice.indexOf(decSep) == (mAskPipEndIndex - 2)) {
			mAskPipStartIndex = mAskPipEndIndex - 1;
		} else {
			mAskPipStartIndex = mAskPipEndIndex - 2;
		}

		// Bid and mid follow the same rule as the ask.
		mBidPipEndIndex = (bidDecimalIndex + pipDistance) + 1;
		if (mFormattedBidPrice.indexOf(decSep) == (mBidPipEndIndex - 2)) {
			mBidPipStartIndex = mBidPipEndIndex - 1;
		} else {
			mBidPipStartIndex = mBidPipEndIndex - 2;
		}

		mMidPipEndIndex = (midDecimalIndex + pipDistance) + 1;
		if (mFormattedMidPrice.indexOf(decSep) == (mMidPipEndIndex - 2)) {
			mMidPipStartIndex = mMidPipEndIndex - 1;
		} else {
			mMidPipStartIndex = mMidPipEndIndex - 2;
		}

		// The spread in pips, formatted with one decimal place
		final BigDecimal priceSpread = effectiveAsk.subtract(effectiveBid);
		// For example, ask 1.2347, bid 1.2345 and pip 0.0001 give a spread of 2, shown as "2.0" in
		// the default locale's format.
		final BigDecimal pipSpread = priceSpread.divide(mInstrument.getPip());
		// This changes the shared formatter, so it must stay after bid, ask and mid are formatted.
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		mFormattedSpread = formatPrice(nf, pipSpread.setScale(1, roundingMode));
	}

	public String getSpread() {
		return mFormattedSpread;
	}

	/**
	 * Returns the pipette portion of the bid price, i.e. the digits after
	 * the pips.
	 * 
	 * @return String Pippette
	 */
	public String getPipetteBid() {
		// Empty when the pips end the string.
		return mFormattedBidPrice.substring(mBidPipEndIndex, mFormattedBidPrice.length());
	}

	/**
	 * Returns the pipette portion of the ask price, i.e. the digits after
	 * the pips.
	 * 
	 * @return String Pippette
	 */
	public String getPipetteAsk() {
		return mFormattedAskPrice.substring(mAskPipEndIndex, mFormattedAskPrice.length());
	}

	public String getPippetteMid() {
		return mFormattedMidPrice.substring(mMidPipEndIndex, mFormattedMidPrice.length());
	}

	/**
	 * Returns the pips portion of the bid price, i.e. the digits ending at
	 * the pip position.
	 * 
	 * @return String Pip
	 */
	public String getPipsBid() {
		return mFormattedBidPrice.substring(mBidPipStartIndex, mBidPipEndIndex);
	}

	/**
	 * Returns the pips portion of the ask price, i.e. the digits ending at
	 * the pip position.
	 * 
	 * @return String Pip
	 */
	public String getPipsAsk() {
		return mFormattedAskPrice.substring(mAskPipStartIndex, mAskPipEndIndex);
	}

	public String getPipsMid() {
		return mFormattedMidPrice.substring(mMidPipStartIndex, mMidPipEndIndex);
	}

	/**
	 * Returns the base portion of the bid price, i.e. everything before the
	 * pips.
	 * 
	 * @return String base
	 */
	public String getBaseBid() {
		return mFormattedBidPrice.substring(0, mBidPipStartIndex);
	}

	/**
	 * Returns the base portion of the ask price, i.e. everything before the
	 * pips.
	 * 
	 * @return String base
	 */
	public String getBaseAsk() {
		return mFormattedAskPrice.substring(0, mAskPipStartIndex);
	}

	public String getBaseMid() {
		return mFormattedMidPrice.substring(0, mMidPipStartIndex);
	}

	/**
	 * Returns the price formatted from a BigDecimal price component using the
	 * format given by Instrument.precision().
	 * 
	 * @param instrument
	 *            The unit for which the information is to be displayed
	 * @param priceComponent
	 *            The component of an Solnofen Price object for which its value is
	 *            to be displayed
	 * @return formatted price
	 */
	public static String formatPrice(final Instrument instrument, final BigDecimal priceComponent, RoundingMode roundingMode) {
		// Get the decimal format
		final DecimalFormat nf = getFormatter(instrument, roundingMode);

		// Format the price component
		return formatPrice(nf, priceComponent);
	}

	/**
	 * Returns the price formatted from a BigDecimal price component using the
	 * format given by passed in instance of DecimalFormat.
	 * 
	 * @param nf
	 *            The number format to be applied to the price
	 * @param priceComponent
	 *            The component of an Solnofen Price object for which its value is
	 *            to be displayed
	 * @return formatted price
	 */
	protected static String formatPrice(final DecimalFormat nf, final BigDecimal priceComponent) {
		return nf.format(priceComponent);
	}

	/**
	 * Returns an instance of DecimalFormat configured with the corresponding
	 * instruments precision rules.
	 * 
	 * @param instrument
	 *            The unit from which the precision is gotten from
	 * 
	 * @return DecimalFormat The correctly configured number format
	 */
	protected static DecimalFormat getFormatter(final Instrument instrument, final RoundingMode roundingMode) {
		// This is a default-locale instance, so the separator may not be '.'; the constructor
		// reads it back from the symbols.
		final DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance();
		// With grouping off, no separators appear before the decimal point, which keeps the
		// constructor's index arithmetic valid.
		nf.setGroupingUsed(false);
        nf.setRoundingMode(roundingMode);
		// Find the number of digits occurring after the decimal place
		final int precision = instrument.getDisplayPrecision().stripTrailingZeros().scale();
		nf.setMinimumFractionDigits(precision);
		nf.setMaximumFractionDigits(precision);
		return nf;
	}

}
