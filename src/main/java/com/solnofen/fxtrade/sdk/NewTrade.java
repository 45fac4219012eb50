package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;

/**
 * Builder object for helping to construct and send a new trade request.
 * Note that a simple {@link FxClient#executeOpenTrade} or {@link FxClient#executeOpenOrder} 
 * method call should suffice for simple orders / trades, but for complex requests/
 * trades you will want to use this class.
 */
public class NewTrade {
   
   /**
    * The minimum and required information required to start configuring
    * a new trade.
    * @param client
    *    the client that will handle the execution of the new trade.
    * @param symbol
    *    the symbol of the instrument you want to trade with.
    * @param units
    *    the number of units you wish to trade.
    * @param accountId
    *    the account id of the account that you wish to perform this 
    *    trade on.
    * @param handler
    *    the object notified when this trade's execution succeeds
    *    or fails.
    */
   public NewTrade(FxClient client, String symbol, int units, String accountId, FxClient.CompletionHandler handler) {
      // Argument order differs from NewOrder, since the account id comes last here. Both are
      // Strings, so swapped arguments still compile.
      mClient = client;
      mHandler = handler;
      mSymbol = symbol;
      mUnits = units;
      mAccountId = accountId;
   }
   
   /**
    * @param side
    *    the side on which you wish to buy or sell.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade side(TradingSide side) {
      // Each setter overwrites the previous value, so the last call wins. Passing null clears a
      // value set earlier.
      mSide = side;
      return this;
   }
   
   /**
    * @param price
    *    the price at which you wish to buy or sell.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade price(BigDecimal price) {
      // Unlike NewOrder, price is optional here and stays null unless set.
      mPrice = price;
      return this;
   }
   
   /**
    * @param lowerBound
    *    the lowest price at which you wish to buy or sell.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade lowerBound(BigDecimal lowerBound) {
      mLowerBound = lowerBound;
      return this;
   }
   
   /**
    * @param upperBound
    *    the highest price at which you wish to buy or sell.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade upperBound(BigDecimal upperBound) {
      mUpperBound = upperBound;
      return this;
   }
   
   /**
    * @param stopLoss
    *    the stop loss at which you elect to get out of
    *    this trade.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade stopLoss(BigDecimal stopLoss) {
      mStopLoss = stopLoss;
      return this;
   }
   
   /**
    * @param takeProfit
    *    The profit at which you wish to cash out of this
    *    trading order.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade takeProfit(BigDecimal takeProfit) {
      mTakeProfit = takeProfit;
      return this;
   }
   
   /**
    * @param trailingStop
    *    the difference to maintain at a floating rate
    *    between your stop loss and the price of this
    *    instrument.
    * @return
    *    this same object so that other build methods
    *    may be called on this same object.
    */
   public NewTrade trailingStop(BigDecimal trailingStop) {
      mTrailingStop = trailingStop;
      return this;
   }
   
   /**
    * Executes this new trade on the client
    * that has previously been set.  The 
    * completion handler set when the object
    * is created will be used as the listener.
    */
   public void execute() {
      // Passes this builder itself to the client, together with the handler from the constructor.
      mClient.executeOpenTrade(this, mHandler);
   }
   
   /** Getters follow */
   public String getSymbol() {
      return mSymbol;
   }
   
   public int getUnits() {
      return mUnits;
   }
   
   public String getAccountId() {
      return mAccountId;
   }
   
   public TradingSide getSide() {
      return mSide;
   }
   
   public BigDecimal getPrice() {
      return mPrice;
   }
   
   public BigDecimal getLowerBound() {
      return mLowerBound;
   }
   
   public BigDecimal getUpperBound() {
      return mUpperBound;
   }
   
   public BigDecimal getStopLoss() {
      return mStopLoss;
   }
   
   public BigDecimal getTakeProfit() {
      return mTakeProfit;
   }
   
   public BigDecimal getTrailingStop() {
      return mTrailingStop;
   }
   
   /** The symbol to buy / sell */
   private String mSymbol = null;
   
   /** The number of units to buy / sell */
   private int mUnits = 0;
   
   /** The account to perform the trade on */
   private String mAccountId = "0";
   
   /** The side to buy / sell on */
   private TradingSide mSide = null;
   
   /** Price to buy / sell on */
   private BigDecimal mPrice = null;
   
   /** Lower bound to buy / sell on */
   private BigDecimal mLowerBound = null;
   
   /** Upper bound to buy / sell on */
   private BigDecimal mUpperBound = null;
   
   /** Stoploss to buy / sell on */
   private BigDecimal mStopLoss = null;
   
   /** Take profit to get out of this trade once and for all */
   private BigDecimal mTakeProfit = null;
   
   /** Trailing stop as a tether effect */
   private BigDecimal mTrailingStop = null;
   
   /** The object notified when this trade succeeds or fails */
   private FxClient.CompletionHandler mHandler = null;
   
   /** Means to send off this trade to the server */
   private FxClient mClient;   
}
