/*
 * Mutable holder for an order's size, price levels and expiry, filled and read through plain
 * setters and getters with no validation. Fields left unset keep their defaults: null for the
 * BigDecimal and Date values and zero for units. Readers must therefore treat null as "not given".
 */
package com.solnofen.fxtrade;

import java.math.BigDecimal;
import java.util.Date;

public class FieldsObject {
	
	/**
	 * A plain int, so zero until set, and it cannot be told apart from an explicit zero.
	 */
	private int mUnits;
	private BigDecimal mTakeProfit;
	private BigDecimal mStopLoss;
	private BigDecimal mTrailingStop;
	private BigDecimal mLowerBound;
	private BigDecimal mUpperBound;
	private BigDecimal mQuotePrice;
	private Date mExpiry;
	
	public void setUnits(int units) {
		this.mUnits = units;
	}
	
	public int getUnits() {
		return this.mUnits;		
	}
	
	public void setTakeProfit(BigDecimal takeProfit) {
		this.mTakeProfit = takeProfit;
	}
	
	public BigDecimal getTakeProfit() {
		return this.mTakeProfit;
	}

	public void setStopLoss(BigDecimal stopLoss) {
		this.mStopLoss = stopLoss;
	}
	
	public BigDecimal getStopLoss() {
		return this.mStopLoss;
	}
	
	public void setTrailingStop(BigDecimal trailingStop) {
		this.mTrailingStop = trailingStop;
	}
	
	public BigDecimal getTrailingStop() {
		return this.mTrailingStop;
	}
	
	public void setLowerBound(BigDecimal lowerBound) {
		this.mLowerBound = lowerBound;
	}
	
	public BigDecimal getLowerBound() {
		return this.mLowerBound;
	}
	
	public void setUpperBound(BigDecimal upperBound) {
		this.mUpperBound = upperBound;
	}
	
	public BigDecimal getUpperBound() {
		return this.mUpperBound;
	}
	
	public void setQuotePrice(BigDecimal quotePrice) {
		this.mQuotePrice = quotePrice;
	}
	
	public BigDecimal getQuotePrice() {
		return this.mQuotePrice;
	}

	public void setExpiry(Date expiry) {
		this.mExpiry = expiry;
	}

	public Date getExpiry() {
		return mExpiry;
	}
	
}
