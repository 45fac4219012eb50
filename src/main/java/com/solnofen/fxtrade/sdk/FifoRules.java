package com.solnofen.fxtrade.sdk;

import java.util.List;
import java.util.Map;

/**
 * Helper object used to determine if a particular
 * trade is closeable according to FIFO rules.
 */
public class FifoRules {

   /**
    * Constructor.
    * @param isFifoRequired
    *    does this account need to follow FIFO rules?
    * @param fifoMap
    *    a map of FIFO keys to lists of trades used to
    *    determine which trades are closeable.
    */
   public FifoRules(boolean isFifoRequired, Map<String, List<Trade>> fifoMap) {
      mIsFifoRequired = isFifoRequired;
      mFifoMap = fifoMap;
   }

   /**
    * Determines if the given trade can be closed
    * taking FIFO rules into consideration.  Note
    * that only trades are checked for FIFO rules,
    * NOT buy sell orders.
    * @param abstractTrade
    *    the trade that we want to close but can't
    *    if FIFO violations would ensue.
    * @return
    *    can the trade be closed?
    */
   public boolean isTradeCloseable(AbstractTrade abstractTrade) {
      boolean result = true;
      
      // Non-Trade arguments, and every trade when FIFO is not required, are always closeable.
      if (mIsFifoRequired && abstractTrade instanceof Trade) {
         Trade trade = (Trade) abstractTrade;
         String key = FxClient.generateFifoKey(trade);
   
         List<Trade> trades = mFifoMap.get(key);
         // A trade with no group, or one alone in its group, is closeable without comparison.
         if (trades != null && trades.size() != 1) {
            for (Trade nextTrade : trades) {
               // The comparison is strictly older only. Trades with equal times, including the
               // trade itself, do not block closing.
               if (nextTrade.time < trade.time) {
                  result = false;
                  break;
               }
            }
         }
      }

      return result;
   }
   
   /**
    * If we know that the system has FIFO rules to be
    * on the lookout for, then trades that are usually
    * closeable may become unclosable.  This method
    * retrieves the oldest trade in this line of trades,
    * which is the one allowed to be closed.  If null,
    * then we have no trade to close.
    * @param symbol
    *    the symbol of the trade we're considering.
    * @param side
    *    the side of the trade we're considering.
    * @param units
    *    the number of units of the trade we're considering.
    * @return
    *    the trade that should be closed according to FIFO
    *    rules.
    */
   public Trade getCloseableTrade(String symbol, TradingSide side, int units) {
      // Returns null when no group matches the key. This lookup ignores mIsFifoRequired.
      Trade result = null;
      
      String key = FxClient.generateFifoKey(symbol, side, units);
      List<Trade> trades = mFifoMap.get(key);
      
      if (trades != null) {
         for (Trade nextTrade : trades) {
            // On equal times, the earlier trade in list order is kept.
            if (result == null || nextTrade.time < result.time) {
               result = nextTrade;
            }
         }
      }
      
      return result;
   }
   
   /**
    * Does this system need to comply with the FIFO
    * regulation?
    */
   private final boolean mIsFifoRequired;
   
   /**
    * This map groups trades by FIFO key and is used
    * to determine if the current trade is closeable.
    */
   private final Map<String, List<Trade>> mFifoMap;

}
