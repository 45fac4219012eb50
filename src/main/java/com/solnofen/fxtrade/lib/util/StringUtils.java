package com.solnofen.fxtrade.lib.util;

import java.math.BigDecimal;

/**
 * String helpers for prices and values shown on screen.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A price as plain digits at its own scale, never in exponent form.
     */
    public static String formatPrice(BigDecimal price) {
        return price.toPlainString();
    }
}
