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
}
