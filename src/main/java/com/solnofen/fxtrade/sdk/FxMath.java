package com.solnofen.fxtrade.sdk;

import java.math.BigDecimal;

/**
 * Utility class used to run math calculations on financial
 * data without getting messed up by rounding errors.
 */
public class FxMath {
   
   /** Hidden constructor for class with static methods only */
   private FxMath() {}
   
   /**
    * Utility to convert a number of pips into a price difference.
    * @param instrument
    *    the instrument to use for pip conversion
    * @param pips
    *    the number of pips to convert
    * @return
    *    the price difference that the given pips amount to.
    */
   public static BigDecimal computeDiffPips(Instrument instrument, BigDecimal pips) {
      // pips times the instrument's pip size, with trailing zeros removed. For example, 10 pips at
      // 0.0001 gives 0.0010, returned as 0.001.
      return pips.multiply(instrument.pip).stripTrailingZeros();
   }
}
