/*
 * Holds one immutable transaction record and builds it through the nested Builder, whose chained
 * setters gather values that build() passes to the package-private constructor in one call.
 * Optional fields use sentinels: null or non-positive BigDecimals, zero longs and null strings
 * read as absent through the has* checks. toString prints only the fields those checks report
 * present. equals and hashCode look at the same seven fields: id, account, units, side, symbol,
 * type string and time.
 */
package com.solnofen.fxtrade.sdk;

import unnamed.EqualityUtils;
import java.math.BigDecimal;
import java.util.Date;

public final class Transaction
{
	/**
	 * Identifies the record together with the other six fields that equals compares; on its own it
	 * does not decide equality.
	 */
	private final long mId;
	private final String mAccountId;
	/**
	 * Set to UNKNOWN when the record is built from raw strings, so mTypeString holds the value
	 * that equals relies on.
	 */
	private final TransactionType mType;
	private final String mTypeString;
	private final TradingSide mSide;
	private final int mUnits;
	private final ExecuteReason mReason;
	private final String mReasonString;
	private final String mSymbol;
	/**
	 * Milliseconds since the epoch, as Date.getTime gives and the Date constructor takes; it stays
	 * 0 if the builder never sets it.
	 */
	private final long mTime;
	private final BigDecimal mPrice;
	private final BigDecimal mBalance;
	private final BigDecimal mProfitLoss;
	private final BigDecimal mMarginUsed;
	private final BigDecimal mInterest;
	private final BigDecimal mUpperBound;
	private final BigDecimal mLowerBound;
	private final BigDecimal mAmount;
	private final BigDecimal mStopLossPrice;
	private final BigDecimal mTakeProfitPrice;
	/**
	 * Zero means no expiry, and hasDuration tests exactly that.
	 */
	private final long mExpiry;
	/**
	 * Zero means no linked order; hasOrderLink and toString treat it as absent.
	 */
	private final long mOrderLink;
	private final long mTradeLink;
	private final BigDecimal mTrailingStopLossDistance;
	private final String mHomeCurrency;
	private final BigDecimal mMarginRate;

	/**
	 * The transaction ID of the transaction
	 * @return A transaction ID
	 */
	public long id()
	{
		return mId;
	}

	/**
	 * The ID of the account associated with the transaction
	 * @return An account ID
	 */
	public String accountId()
	{
		return mAccountId;
	}
	
	/**
	 * The transaction type
	 * @return A TransactionType
	 */
	public TransactionType type()
	{
		return mType;
	}
	
	/**
	 * The transaction type as a string
	 * @return A string
	 */
	public String typeString()
	{
		return mTypeString;
	}
	
	/**
	 * The trading side associated with the transaction
	 * @return A TradingSide
	 */
	public TradingSide side()
	{
		return mSide;
	}
	
	/**
	 * The number of units associated with the transaction
	 * @return The number of units
	 */
	public int units()
	{
		return mUnits;
	}
	
	/**
	 * The trigger purpose for the transaction
	 * @return An ExecuteReason
	 */
	public ExecuteReason reason()
	{
		return mReason;
	}
	
	/**
	 * The trigger purpose for the transaction as a string
	 * @return A string
	 */
	public String reasonString()
	{
		return mReasonString;
	}
	
	/**
	 * The symbol associated with the transaction
	 * @return The symbol name
	 */
	public String symbol()
	{
		return mSymbol;
	}
	
	/**
	 * The time the transaction was recorded
	 * @return The transaction timestamp as a Date
	 */
	public Date time()
	{
		// Builds a new Date on each call from the stored long, so a caller who changes the
		// returned Date leaves this record unchanged.
		return new Date(mTime);
	}

	/**
	 * The transaction price
	 * @return The price
	 */
	public BigDecimal price()
	{
		return mPrice;
	}
	
	/**
	 * The account balance as a result of the transaction
	 * @return The new account balance
	 */
	public BigDecimal balance()
	{
		return mBalance;
	}

	/**
	 * The profit or loss realized by the transaction
	 * @return The realized profit or loss
	 */
	public BigDecimal profitLoss()
	{
		return mProfitLoss;
	}

	public BigDecimal marginUsed()
	{
		return mMarginUsed;
	}

	public BigDecimal interest()
	{
		return mInterest;
	}

	public BigDecimal upperBound()
	{
		return mUpperBound;
	}

	public BigDecimal lowerBound()
	{
		return mLowerBound;
	}

	public BigDecimal amount()
	{
		return mAmount;
	}

	public BigDecimal stopLossPrice()
	{
		return mStopLossPrice;
	}

	public BigDecimal takeProfitPrice()
	{
		return mTakeProfitPrice;
	}

	public long expiry()
	{
		return mExpiry;
	}

	public long orderLink()
	{
		return mOrderLink;
	}

	public long tradeLink()
	{
		return mTradeLink;
	}

	public BigDecimal trailingStopLossDistance()
	{
		return mTrailingStopLossDistance;
	}

	public String homeCurrency()
	{
		return mHomeCurrency;
	}

	public BigDecimal marginRate()
	{
		return mMarginRate;
	}

	
	public boolean hasUnits()
	{
		// Any non-zero count is present, negative included, unlike most BigDecimal checks below,
		// which need a positive value.
		return mUnits != 0;
	}

	public boolean hasPrice()
	{
		// Only a strictly positive value counts as present here and in most matching checks below.
		// Null, zero and negative values all read as absent.
		return mPrice != null && mPrice.signum() == 1;
	}

	public boolean hasInterest()
	{
		return mInterest != null && mInterest.signum() == 1;
	}

	public boolean hasProfitLoss()
	{
		// Any non-zero profitLoss is present, so a negative value, that is a loss, counts too.
		return mProfitLoss != null && mProfitLoss.signum() != 0;
	}
	
	public boolean hasUpperBound()
	{
		return mUpperBound != null && mUpperBound.signum() == 1;
	}
	
	public boolean hasLowerBound()
	{
		return mLowerBound != null && mLowerBound.signum() == 1;
	}
	
	public boolean hasAmount()
	{
		return mAmount != null && mAmount.signum() == 1;
	}
	
	public boolean hasStopLoss()
	{
		return mStopLossPrice != null && mStopLossPrice.signum() == 1;
	}
	
	public boolean hasTakeProfit()
	{
		return mTakeProfitPrice != null && mTakeProfitPrice.signum() == 1;
	}
	
	/**
	 * Any non-zero expiry counts, negative included, because the test is != 0 and not > 0.
	 */
	public boolean hasDuration()
	{
		return mExpiry != 0;
	}
	
	public boolean hasTradeLink()
	{
		return mTradeLink != 0;
	}
	
	public boolean hasOrderLink()
	{
		return mOrderLink != 0;
	}
	
	public boolean hasTrailingStop()
	{
		return mTrailingStopLossDistance != null && mTrailingStopLossDistance.signum() == 1;
	}
	
	public boolean hasMarginUsed()
	{
		return mMarginUsed != null && mMarginUsed.signum() == 1;
	}
	
	public boolean hasSymbol()
	{
		// Only null counts as absent, so an empty symbol still counts as present and is printed.
		return mSymbol != null;
	}
	
	public boolean hasHomeCurrency()
	{
		// The builder starts this field as "", so the check is true unless homeCurrency(null) was
		// called.
		return mHomeCurrency != null;
	}
	
	public boolean hasMarginRate()
	{
		return mMarginRate != null && mMarginRate.signum() == 1;
	}
	
	@Override
	public String toString()
	{
		// 64 is only a starting capacity; the builder grows as the optional fields are appended.
		StringBuilder sb = new StringBuilder(64);
		sb.append(mId).append(" (ACC: ").append(mAccountId);

		// Both Builder constructors leave mType and mReason non-null: the enum one calls toString
		// on them, and the string one sets UNKNOWN. name() here depends on that.
		sb.append(" Type: ").append(mType.name());
		sb.append(" Reason: ").append(mReason.name());

		// Balance, side and the two raw strings are never printed; every other optional field
		// shows only when its has* check passes.
		if (hasSymbol())
			sb.append(" Instrument: ").append(mSymbol);
		
		if (hasUnits())
			sb.append(" Units: ").append(mUnits);

		if (hasPrice())
			sb.append(" Price: ").append(mPrice);

		if (hasProfitLoss())
			sb.append(" ProfitLoss: ").append(mProfitLoss);
		
		if (hasMarginUsed())
			sb.append(" MarginUsed: ").append(mMarginUsed);
		
		if (hasInterest())
			sb.append(" Interest: ").append(mInterest);
		
		if (hasUpperBound())
			sb.append(" UpperBound: ").append(mUpperBound);
		
		if (hasLowerBound())
			sb.append(" LowerBound: ").append(mLowerBound);
		
		if (hasAmount())
			sb.append(" Amount: ").append(mAmount);
				
		if (hasStopLoss())
			sb.append(" StopLoss: ").append(mStopLossPrice);
		
		if (hasTakeProfit())
			sb.append(" TakeProfit: ").append(mTakeProfitPrice);
		
		if (hasDuration())
			sb.append(" Duration: ").append(mExpiry);

		if (hasOrderLink())
			sb.append(" OrderLink: ").append(mOrderLink);
		
		if (hasTradeLink())
			sb.append(" TradeLink: ").append(mTradeLink);
		
		if (hasTrailingStop())
			sb.append(" TrailingStop: ").append(mTrailingStopLossDistance);
		
		if (hasHomeCurrency())
			sb.append(" HomeCurrency: ").append(mHomeCurrency);
		
		if (hasMarginRate())
			sb.append(" MarginRate: ").append(mMarginRate);

		// Turns milliseconds into seconds with an exact BigDecimal division, which always ends for
		// a divisor of 1000. For example, 1500 gives 1.5 and 2000 gives 2.
		sb.append(") @").append(BigDecimal.valueOf(mTime).divide(BigDecimal.valueOf(1000)));
		
		return sb.toString();
	}
	
	/**
	 * Price, balance, bounds, links and the other money fields are ignored, so two records that
	 * differ only there compare equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result;
		
		if (o == null)
		{
			result = false;
		}
		else if (o == this)
		{
			result = true;
		}
		else if (!(o instanceof Transaction))
		{
			result = false;
		}
		else
		{
			Transaction other = (Transaction)o;

			// Compares the type by its string and not by the enum, so two records built from the
			// same raw type string match even though both enums are UNKNOWN.
			result = EqualityUtils.areEqual(mId, other.mId)
					&& EqualityUtils.areEqual(mAccountId, other.mAccountId)
					&& EqualityUtils.areEqual(mUnits, other.mUnits)
					&& EqualityUtils.areEqual(mSide, other.mSide)
					&& EqualityUtils.areEqual(mSymbol, other.mSymbol)
					&& EqualityUtils.areEqual(mTypeString, other.mTypeString)
					&& EqualityUtils.areEqual(mTime, other.mTime);
		}
		
		return result;
	}

	@Override
	public int hashCode()
	{
		// Starts at 527, which is 17 * 31, and folds each long as high half XOR low half. For
		// example, id 5 gives 5 + 527 = 532 before the account is mixed in. It uses the same seven
		// fields equals compares.
		int hc = (int)(mId ^ (mId >>> 32)) + 527;
		hc = hc * 31 + (mAccountId == null ? 0 : mAccountId.hashCode());
		// Adds units directly, since an int needs no folding.
		hc = hc * 31 + mUnits;
		hc = hc * 31 + (mSide == null ? 0 : mSide.hashCode());
		hc = hc * 31 + (mSymbol == null ? 0 : mSymbol.hashCode());
		hc = hc * 31 + (mTypeString == null ? 0 : mTypeString.hashCode());
		return hc * 31 + (int)(mTime ^ (mTime >>> 32));
	}
	
	/**
	 * Package-private, so callers outside the package must go through Builder. It stores each
	 * argument as given, with no checks; String and BigDecimal are immutable, so the record cannot
	 * change after construction.
	 */
	Transaction(final long id, final String accountId, final TransactionType type, final String typeString, final TradingSide side, final int units, final ExecuteReason reason, final String reasonString, final String symbol, final long time, final BigDecimal price, final BigDecimal balance, final BigDecimal profitLoss, final BigDecimal marginUsed, final BigDecimal interest, final BigDecimal upperBound, final BigDecimal lowerBound, final BigDecimal amount, final BigDecimal stopLossPrice, final BigDecimal takeProfitPrice, final long expiry, final long orderTransactionLink, final long tradeTransactionLink, final BigDecimal trailingStopLossDistance, final String homeCurrency, final BigDecimal marginRate)
	{
		mId = id;
		mAccountId = accountId;
		mType = type;
		mTypeString = typeString;
		mSide = side;
		mUnits = units;
		mReason = reason;
		mReasonString = reasonString;
		mSymbol = symbol;
		mTime = time;
		mPrice = price;
		mBalance = balance;
		mProfitLoss = profitLoss;
		mMarginUsed = marginUsed;
		mInterest = interest;
		mUpperBound = upperBound;
		mLowerBound = lowerBound;
		mAmount = amount;
		mStopLossPrice = stopLossPrice;
		mTakeProfitPrice = takeProfitPrice;
		mExpiry = expiry;
		mOrderLink = orderTransactionLink;
		mTradeLink = tradeTransactionLink;
		mTrailingStopLossDistance = trailingStopLossDistance;
		mHomeCurrency = homeCurrency;
		mMarginRate = marginRate;
	}
	
	/**
	 * Unset fields keep their initial values (null, 0, or "" for home currency), so the built
	 * record reports them absent, except home currency. mTime has no initializer and stays 0 until
	 * a time setter runs.
	 */
	public static class Builder
	{
		private long mId = 0;
		private String mAccountId = null;
		private TransactionType mType = null;
		private String mTypeString = null;
		private TradingSide mSide = null;
		private int mUnits = 0;
		private ExecuteReason mReason = null;
		private String mReasonString = null;
		private String mSymbol = null;
		private long mTime;
		private BigDecimal mPrice = null;
		private BigDecimal mBalance = null;
		private BigDecimal mProfitLoss = null;
		private BigDecimal mMarginUsed = null;
		private BigDecimal mInterest = null;
		private BigDecimal mUpperBound = null;
		private BigDecimal mLowerBound = null;
		private BigDecimal mAmount = null;
		private BigDecimal mStopLossPrice = null;
		private BigDecimal mTakeProfitPrice = null;
		private long mExpiry = 0;
		private long mOrderLink = 0;
		private long mTradeLink = 0;
		private BigDecimal mTrailingStopLossDistance = null;
		private String mHomeCurrency = "";
		private BigDecimal mMarginRate = null;

		/**
		 * Fills both strings from the enums' toString, so a null type or reason throws
		 * NullPointerException here.
		 */
		public Builder(final long id, final TransactionType type, final ExecuteReason reason)
		{
			mId = id;
			mType = type;
			mTypeString = type.toString();
			mReason = reason;
			mReasonString = reason.toString();
		}

		/**
		 * Keeps the caller's strings exactly as given and sets both enums to UNKNOWN, so type()
		 * and reason() carry no information for records built this way.
		 */
		public Builder(final long id, final String transactionType, final String reason)
		{
			mId = id;
			mType = TransactionType.UNKNOWN;
			mTypeString = transactionType;
			mReason = ExecuteReason.UNKNOWN;
			mReasonString = reason;
		}

		public Builder accountId(final String id)
		{
			mAccountId = id;
			return this;
		}

		public Builder side(final TradingSide side)
		{
			mSide = side;
			return this;
		}

		public Builder units(final int units)
		{
			mUnits = units;
			return this;
		}

		public Builder symbol(final String symbol)
		{
			mSymbol = symbol;
			return this;
		}

		/**
		 * Expects milliseconds since the epoch, the same unit that time() and toString read back.
		 */
		public Builder time(final long time)
		{
			mTime = time;
			return this;
		}
		
		/**
		 * Calls getTime on the argument, so a null Date throws NullPointerException.
		 */
		public Builder time(final Date time)
		{
			mTime = time.getTime();
			return this;
		}

		public Builder price(final BigDecimal price)
		{
			mPrice = price;
			return this;
		}
		
		/**
		 * BigDecimal.valueOf goes through Double.toString, so 1.1 is stored as 1.1 and not as the
		 * full binary expansion of the double.
		 */
		public Builder price(final double price)
		{
			mPrice = BigDecimal.valueOf(price);
			return this;
		}

		public Builder balance(final BigDecimal balance)
		{
			mBalance = balance;
			return this;
		}
		
		public Builder balance(final double balance)
		{
			mBalance = BigDecimal.valueOf(balance);
			return this;
		}
		
		public Builder profitLoss(final BigDecimal profitLoss)
		{
			mProfitLoss = profitLoss;
			return this;
		}
		
		public Builder profitLoss(final double profitLoss)
		{
			mProfitLoss = BigDecimal.valueOf(profitLoss);
			return this;
		}

		/**
		 * Only a BigDecimal overload exists here, as for marginRate, unlike most money fields,
		 * which also accept a double.
		 */
		public Builder marginUsed(final BigDecimal marginUsed)
		{
			mMarginUsed = marginUsed;
			return this;
		}		
		
		public Builder interest(final BigDecimal interest)
		{
			mInterest = interest;
			return this;
		}
		
		public Builder interest(final double interest)
		{
			mInterest = BigDecimal.valueOf(interest);
			return this;
		}
		
		public Builder upperBound(final BigDecimal upperBound)
		{
			mUpperBound = upperBound;
			return this;
		}
		
		public Builder upperBound(final double upperBound)
		{
			mUpperBound = BigDecimal.valueOf(upperBound);
			return this;
		}
		
		public Builder lowerBound(final BigDecimal lowerBound)
		{
			mLowerBound = lowerBound;
			return this;
		}
		
		public Builder lowerBound(final double lowerBound)
		{
			mLowerBound = BigDecimal.valueOf(lowerBound);
			return this;
		}
		
		public Builder amount(final BigDecimal amount)
		{
			mAmount = amount;
			return this;
		}
		
		public Builder amount(final double amount)
		{
			mAmount = BigDecimal.valueOf(amount);
			return this;
		}
		
		public Builder stopLossPrice(final BigDecimal stopLossPrice)
		{
			mStopLossPrice = stopLossPrice;
			return this;
		}
		
		public Builder stopLossPrice(final double stopLossPrice)
		{
			mStopLossPrice = BigDecimal.valueOf(stopLossPrice);
			return this;
		}

		public Builder takeProfitPrice(final BigDecimal takeProfitPrice)
		{
			mTakeProfitPrice = takeProfitPrice;
			return this;
		}
		
		public Builder takeProfitPrice(final double takeProfitPrice)
		{
			mTakeProfitPrice = BigDecimal.valueOf(takeProfitPrice);
			return this;
		}

		/**
		 * Passing 0 means no expiry, since hasDuration and toString treat zero as absent.
		 */
		public Builder expiry(final long expiry) 
		{
			mExpiry = expiry;
			return this;
		}

		public Builder orderLink(final long orderLink) 
		{
			mOrderLink = orderLink;
			return this;
		}

		public Builder tradeLink(final long tradeLink) 
		{
			mTradeLink = tradeLink;
			return this;
		}
		
		public Builder trailingStopLossDistance(final BigDecimal trailingStopLossDistance)
		{
			mTrailingStopLossDistance = trailingStopLossDistance;
			return this;
		}
		
		public Builder trailingStopLossDistance(final double trailingStopLossDistance)
		{
			mTrailingStopLossDistance = BigDecimal.valueOf(trailingStopLossDistance);
			return this;
		}
		
		/**
		 * Passing null is the only way to make hasHomeCurrency false, since the field starts as
		 * "".
		 */
		public Builder homeCurrency(final String homeCurrency)
		{
			mHomeCurrency = homeCurrency;
			return this;
		}
		
		public Builder marginRate(final BigDecimal marginRate)
		{
			mMarginRate = marginRate;
			return this;
		}

		/**
		 * Copies the builder's current values into a new record on each call. Later setter calls
		 * leave records already built unchanged, because only primitives and immutable references
		 * are passed.
		 */
		public Transaction build()
		{
			return new Transaction(mId, mAccountId, mType, mTypeString, mSide, mUnits, mReason, mReasonString, mSymbol, mTime, mPrice, mBalance, mProfitLoss, mMarginUsed, mInterest, mUpperBound, mLowerBound, mAmount, mStopLossPrice, mTakeProfitPrice, mExpiry, mOrderLink, mTradeLink, mTrailingStopLossDistance, mHomeCurrency, mMarginRate);
		}
	}
}
