package com.solnofen.fxtrade;

import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.Price;

import java.math.BigDecimal;

/**
 * Implemented by the screen hosting TradeRowAdapter. The adapter skips null prices, and
 * cancelAbstractTrade receives the adapter position rather than a trade id.
 */
interface TradesInterface {
  /**
   * Return the price for the symbol.
   * @param symbol is the symbol used to lookup the price.
   * @return The price object for the symbol.
   */
  Price getPrice(String symbol);

  /**
   * Return the trailing stop price for the trade with the tradeId.
   * @param tradeId is the trade that we need the trailing stop for.
   * @return The price for the trailing stop.
   */
  BigDecimal getTrailingStop(long tradeId);

  /**
   * Modify an {@link com.solnofen.fxtrade.sdk.AbstractTrade} based on the trade row.
   * @param row The {@link TradeRowView} showing the trade.
   */
  void modifyAbstractTrade(TradeRowView row);

  /**
   * Cancel an {@link com.solnofen.fxtrade.sdk.AbstractTrade} based on the position.
   * @param position The position of the trade.
   */
  void cancelAbstractTrade(int position);

  /**
   * Lookup an instrument for a symbol.
   * @param symbol The symbol to look up.
   * @return The instrument for the symbol.
   */
  Instrument instrumentLookup(String symbol);
}
