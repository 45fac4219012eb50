/*
 * Collects changes to an existing Order. The new units, quote, expiry and bounds are seeded from
 * the order, then adjusted through chained setters. Finally the whole object is handed to
 * FxClient.executeModifyOrder along with the completion handler given to the superclass
 * constructor.
 */
package com.solnofen.fxtrade.sdk;

import com.solnofen.fxtrade.sdk.polling.AbstractTradeModification;

import java.math.BigDecimal;

public final class OrderModification extends AbstractTradeModification {

    //
    // Constructor
    //
    
    public OrderModification(
            FxClient fxClient,
            String accountId,
            Order order,
            FxClient.CompletionHandler completionHandler) {
        
        // The superclass keeps the client and handler that execute() later uses as mFxClient and
        // mCompletionHandler.
        super(fxClient, accountId, order, completionHandler);
        
        mOrder = order;
        
        mNewUnits = (int) order.getPrice();
        mNewQuote = order.getAmount();
        // Expiry is kept as the long that getTime() returns, so setExpiry must be given a value in
        // the same unit.
        mNewExpiry = order.getExpiryDate().getTime();
        mNewUpperBound = order.getUpperBound();
        mNewLowerBound = order.getLowerBound();
    }

    //
    // Getters
    //
    
    public Order getOrder() {
        return mOrder;
    }
    
    //
    // Setters
    //
    
    public OrderModification setUnits(int value) {
        // Each setter returns this so that changes can be chained before execute().
        mNewUnits = value;
        return this;
    }
    public int getNewUnits() {
        return mNewUnits;
    }
    
    public OrderModification setStopLoss(BigDecimal value) {
        // Stop loss, take profit and trailing stop are not seeded by this constructor; they change
        // only through these setters.
        mNewStopLoss = value;
        return this;
    }

    public OrderModification setTakeProfit(BigDecimal value) {
        mNewTakeProfit = value;
        return this;
    }

    public OrderModification setTrailingStop(BigDecimal value) {
        mNewTrailingStop = value;
        return this;
    }
    
    public OrderModification setQuote(BigDecimal value) {
        mNewQuote = value;
        return this;
    }

    public BigDecimal getNewQuote() {
        return mNewQuote;
    }

    public OrderModification setExpiry(long value) {
        mNewExpiry = value;
        return this;
    }

    public long getNewExpiry() {
        return mNewExpiry;
    }
    
    public OrderModification setUpperBound(BigDecimal value) {
        mNewUpperBound = value;
        return this;
    }

    public BigDecimal getNewUpperBound() {
        return mNewUpperBound;
    }
    
    public OrderModification setLowerBound(BigDecimal value) {
        mNewLowerBound = value;
        return this;
    }

    public BigDecimal getNewLowerBound() {
        return mNewLowerBound;
    }

    //
    // FxClient passthrough methods
    //
    
    public void execute() {
        // The whole modification object is passed, so the client reads the new values through this
        // object's getters.
        mFxClient.executeModifyOrder(this, mCompletionHandler);
    }

    //
    // Private
    //

    private Order mOrder;

    private int mNewUnits;
    
    private BigDecimal mNewQuote;
    private long mNewExpiry;

    private BigDecimal mNewUpperBound;
    private BigDecimal mNewLowerBound;
}
