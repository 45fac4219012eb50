package unnamed;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Formats names and numbers for display.
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    /**
     * A class's simple name as words: "BollingerBands" gives "Bollinger Bands", "MACD" stays
     * "MACD".
     */
    public static String formatName(String simpleName) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < simpleName.length(); i++) {
            char c = simpleName.charAt(i);
            if (i > 0 && Character.isUpperCase(c)
                    && (Character.isLowerCase(simpleName.charAt(i - 1))
                    || (i + 1 < simpleName.length() && Character.isLowerCase(simpleName.charAt(i + 1))
                    && Character.isUpperCase(simpleName.charAt(i - 1))))) {
                out.append(' ');
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * The string resource named after the text (lower case, runs of other characters as '_'), or
     * the text itself where the app has no such string.
     */
    public static String getLocalizedString(Resources resources, String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        int id = resources.getIdentifier(key, "string", "com.solnofen.fxtrade");
        return id == 0 ? name : resources.getString(id);
    }

    public static String formatLocalized(Resources resources, String name) {
        return getLocalizedString(resources, name);
    }

    /** A number as the locale writes it (grouping and decimal separator). */
    public static String formatWithLocale(double value, Locale locale) {
        return java.text.NumberFormat.getInstance(locale).format(value);
    }

    /**
     * A number with all its decimals as the default locale writes it (a price keeps its digits:
     * the alert editor rounds to the instrument's scale first, then formats).
     */
    public static String format(java.math.BigDecimal value) {
        return formatDecimal(value);
    }

    /**
     * A number with exactly {@code decimals} decimals as the locale writes it, rounded with the
     * given java.math.BigDecimal rounding mode code (1 = ROUND_DOWN).
     */
    public static String format(java.math.BigDecimal value, Locale locale, int decimals, int roundingMode) {
        java.text.NumberFormat format = java.text.NumberFormat.getInstance(locale);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value.setScale(decimals, java.math.RoundingMode.valueOf(roundingMode)));
    }

    /** A number as the locale writes it, as the trade tickets show units. */
    public static String format(double value, Locale locale) {
        return formatWithLocale(value, locale);
    }

    /** A price or amount with all its decimals, as the default locale writes it. */
    public static String formatDecimal(java.math.BigDecimal value) {
        java.text.NumberFormat format = java.text.NumberFormat.getInstance();
        format.setMaximumFractionDigits(Math.max(value.scale(), 0));
        return format.format(value);
    }

    /**
     * The text a ticket shows for a client error on the instrument: a halted market gives the
     * market_halted_explanation string unchanged, any other error its own message.
     */
    public static String getErrorMessage(Resources resources, com.solnofen.fxtrade.sdk.FxClientError error,
            String instrumentName) {
        if (error.getCode() == com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.MARKET_HALTED) {
            return resources.getString(com.solnofen.fxtrade.R.string.market_halted_explanation);
        }
        String message = error.getMessage();
        if (message == null || message.isEmpty()) {
            message = error.getCode().getMessage();
        }
        return message;
    }

    /**
     * Keeps a units field to digits and the locale's decimal separator: anything else typed or
     * pasted is dropped as the text changes.
     */
    public static class UnitsTextWatcher implements android.text.TextWatcher {
        public final android.widget.EditText field;

        public UnitsTextWatcher(android.widget.EditText field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable editable) {
            char separator = java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator();
            for (int i = editable.length() - 1; i >= 0; i--) {
                char c = editable.charAt(i);
                if (!Character.isDigit(c) && c != separator) {
                    editable.delete(i, i + 1);
                }
            }
        }
    }

    /** An amount as the default locale writes it, followed by its currency (an order entry reply's units available). */
    public static String formatAmount(double value, String currency) {
        return (formatWithLocale(value, Locale.getDefault()) + " " + currency).trim();
    }

    /** A value with exactly {@code decimals} decimals (rounded by the mode code), followed by its currency. */
    public static String formatValue(java.math.BigDecimal value, String currency, int decimals, int roundingMode) {
        return (format(value, Locale.getDefault(), decimals, roundingMode) + " " + currency).trim();
    }
}
