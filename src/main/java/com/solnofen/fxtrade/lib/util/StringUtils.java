package com.solnofen.fxtrade.lib.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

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

    /**
     * An amount rounded to scale decimals with the given BigDecimal rounding mode, formatted for
     * the locale without grouping (1234.567 at scale 2, ROUND_DOWN: 1234.56).
     */
    public static String bigDecimalToCurrencyString(BigDecimal amount, Locale locale, int scale, int roundingMode) {
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(scale);
        format.setMaximumFractionDigits(scale);
        return format.format(amount.setScale(scale, roundingMode));
    }

    /** The name with every character other than a letter, digit, '.', '-' or '_' replaced by '_'. */
    public static String makeFilenameSafe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The url without one trailing slash (FXTradeServerDefault appends its own paths). */
    public static String removeTrailingSlash(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
