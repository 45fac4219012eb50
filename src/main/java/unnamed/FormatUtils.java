package unnamed;

import com.solnofen.fxtrade.sdk.Utility;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Map;

/**
 * Small text helpers the app shares: RFC 3339 / epoch time parsing, instrument names between the
 * v20 form (EUR_USD) and the display form (EUR/USD), hash codes of nullable fields and URL
 * encoding of request parameters.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Parses an RFC 3339 time ("2016-06-08T15:00:00.000000000Z") or an epoch time in seconds
     * (with an optional fraction). Returns null for null or unparseable text.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        try {
            if (text.matches("\\d+(\\.\\d+)?")) {
                return new Date(new BigDecimal(text).movePointRight(3).longValue());
            }
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException e) {
            try {
                return Date.from(Instant.parse(text));
            } catch (RuntimeException ignored) {
                return null;
            }
        }
    }

    /** The display form of an instrument name: EUR_USD becomes EUR/USD. */
    public static String format(String instrument) {
        return Utility.convertInstrumentStringV20ToLegacy(instrument);
    }

    public static String formatSymbol(String instrument) {
        return format(instrument);
    }

    /** The symbol form the app keys instruments by (EUR/USD), from either form. */
    public static String normalizeSymbol(String symbol) {
        return Utility.convertInstrumentStringV20ToLegacy(symbol);
    }

    public static String normalizeInstrument(String instrument) {
        return normalizeSymbol(instrument);
    }

    public static int hashOf(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /** name=value pairs joined by '&', each URL-encoded. */
    public static String encodeQuery(Map<String, ?> params) {
        return Utility.encodeParameters((Map<String, Object>) params);
    }

    public static byte[] encodeBody(Map<String, ?> params) throws UnsupportedEncodingException {
        return Utility.encodeParametersToBytes((Map<String, Object>) params);
    }
}
