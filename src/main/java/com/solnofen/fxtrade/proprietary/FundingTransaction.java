package com.solnofen.fxtrade.proprietary;

import java.math.BigDecimal;

/**
 * Details about a funding transaction.
 */
public class FundingTransaction {
	
	/**
	 * The amount of funds transferred.
	 */
	BigDecimal mAmount;
	
	/**
	 * The time that the transaction was created.
	 */
	String mCreatedAt;
	
	/**
	 * The currency of the funds transferred.
	 */
	String mCurrency;
	
	/**
	 * Funding transaction identifier.
	 */
	Long mId;
	
	/**
	 * Lifecycle status of the transaction.
	 */
	String mStatus;
	
	/**
	 * The kind of operation being performed.
	 */
	String mType;
	
	/**
	 * Package-private, so instances come from Builder. Builder requires only the id, so any other
	 * field may be null.
	 */
	FundingTransaction(BigDecimal amount, String createdAt, String currency, Long id, String status, String type) {
		mAmount = amount;
		mCreatedAt = createdAt;
		mCurrency = currency;
		mId = id;
		mStatus = status;
		mType = type;
	}
	
	@Override
	public String toString() {
		// mAmount prints as "null" too when it was never set. The other fields print as "null" when they
		// were never set.
		return String.valueOf(mAmount) + " : " + mCreatedAt + " : " + mCurrency + " : " + mId + " : " + mStatus + " : " + mType;
	}
	
	public static class Builder {
		
		private BigDecimal mAmount;
		private String mCreatedAt;
		private String mCurrency;
		private Long mId;
		private String mStatus;
		private String mType;
		
		/**
		 * The primitive id is boxed into mId, so a built transaction always has a non-null id.
		 */
		public Builder(long id) {
			mId = id;
		}
		
		public Builder amount(BigDecimal value) {
			mAmount = value;
			return this;
		}
		
		public Builder createdAt(String value) {
			mCreatedAt = value;
			return this;
		}
		
		public Builder currency(String value) {
			mCurrency = value;
			return this;
		}
		
		public Builder status(String value) {
			mStatus = value;
			return this;
		}
		
		public Builder type(String value) {
			mType = value;
			return this;
		}
		
		/**
		 * A field whose setter was never called is passed on as null.
		 */
		public FundingTransaction build() {
			return new FundingTransaction(mAmount, mCreatedAt, mCurrency, mId, mStatus, mType);
		}
	}
}
