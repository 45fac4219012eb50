package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Builder object for helping to construct and send a new order request.
 * Note that a simple {@link FxClient#executeOpenTrade} or {@link FxClient#executeOpenOrder} 
 * method call should suffice for simple orders / trades, but for complex requests/
 * trades you will want to use this class.
 */
public class NewOrder {

   /**
    * Constructor.
    * @param fxClient
    *    the client from which an execute method will be called.
    * @param accountId
    *    the account id of the account that you would like to create the new order on
    * @param symbol
    *    the symbol of the instrument you want to buy or sell
    * @param units
    *    the number of units you wish to buy or sell
    * @param price
    *    the order price at which you want to buy or sell
    * @param expiry
    *    the expiration date of the order.
    * @param handler
    *    the object which will be notified through its onSuccess or onError
    *    methods whether or not the operation succeeded
    */
   public NewOrder(FxClient fxClient, String accountId, String symbol, int units, BigDecimal price, Date expiry, FxClient.CompletionHandler handler) {
      // No argument is checked here. Nulls and any unit count are passed on as given when execute
      // runs.
      mFxClient = fxClient;
      mHandler = handler;
      mAccountId = accountId;
      mSymbol = symbol;
      mUnits = units;
      mPrice = price;
      mExpiry = expiry;
   }
   
   /**
    * @param side
    *    the side you want to buy or sell on
    * @return 
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder side(TradingSide side) {
      // Each setter overwrites the previous value, so the last call wins. Passing null clears a
      // value set earlier.
      mSide = side;
      return this;
   }

   /**
    * 
    * @param lowerBound
    *    the lowerBound to buy or sell
    * @return
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder lowerBound(BigDecimal lowerBound) {
      mLowerBound = lowerBound;
      return this;
   }

   /**
    * 
    * @param upperBound
    *    the upperBound to buy or sell
    * @return
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder upperBound(BigDecimal upperBound) {
      mUpperBound = upperBound;
      return this;
   }
   
   /**
    * 
    * @param stopLoss
    *    the stopLoss to buy or sell
    * @return
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder stopLoss(BigDecimal stopLoss) {
      mStopLoss = stopLoss;
      return this;
   }

   /**
    * @param takeProfit
    *    the takeProfit amount which you'll receive when selling / buying
    * @return
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder takeProfit(BigDecimal takeProfit) {
      mTakeProfit = takeProfit;
      return this;
   }

   /**
    * @param trailingStop
    *    the trailingStop to buy or sell
    * @return
    *    a reference to this object so more calls to its methods may be chained
    *    to configure the order.
    */
   public NewOrder trailingStop(BigDecimal trailingStop) {
      mTrailingStop = trailingStop;
      return this;
   }

   /**
    * Executes the order in this object.
    */
   public void execute() {
      // Passes this builder itself, plus the handler given to the constructor, to the client.
      mFxClient.executeOpenOrder(this, mHandler);
   }

   /** Getters follow */
   public String getAccountId() {
      return mAccountId;
   }
   
   public String getSymbol() {
      return mSymbol;
   }
   
   public int getUnits() {
      return mUnits;
   }
   
   public BigDecimal getPrice() {
      return mPrice;
   }

   public Date getExpiry() {
      // Returns the same Date instance given to the constructor, so changing it changes this
      // order.
      return mExpiry;
   }
   
   public TradingSide getSide() {
      return mSide;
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
   
   /** Account Id of the account on which we wish to create this order */
   private String mAccountId = "0";
   
   /** Symbol of the instrument we wish to trade */
   private String mSymbol = null;
   
   /** Number of units that we wish to trade */
   private int mUnits = 0;

   /** price at which we wish to buy or sell the instrument */
   private BigDecimal mPrice = null;
   
   /** date at which the order expires */
   private Date mExpiry = null;
   
   /** the side on which you want to buy or sell */
   private TradingSide mSide = null;
   
   /** the lowerbound you want to buy or sell on */
   private BigDecimal mLowerBound = null;
   
   /** the upperbound you want to buy or sell on */
   private BigDecimal mUpperBound = null;
   
   /** the stoploss you want to buy or sell on */
   private BigDecimal mStopLoss = null;
   
   /** the takeprofit you want to buy or sell on */
   private BigDecimal mTakeProfit = null;
   
   /** the trailingstop you want to buy or sell on */
   private BigDecimal mTrailingStop = null;
   
   /** The object notified whenever this order is successfully or unsuccessfully executed */
   private FxClient.CompletionHandler mHandler = null;
   
   /** the client that will perform the execution of this order */
   private FxClient mFxClient;
   
}
