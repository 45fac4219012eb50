// Stand-in for the broker's trading API, for local runs and tests: the market side of the
// stand-in server. It loads the shipped instruments and moves their prices over time along a
// deterministic multi-scale random walk around the shipped base prices, and builds quotes and
// candles of every granularity from that same walk.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Market {

    /** One tradeable instrument, as shipped in instruments.json. */
    static final class Instrument {
        final String name;          // v20 form, EUR_USD
        final String displayName;
        final String type;
        final double base;
        final int precision;        // decimal digits of a price
        final int pipLocation;      // -4 for EUR_USD
        final double marginRate;
        final long maxUnits;
        final double spread;        // in price units
        final double volatility;    // fractional move per sqrt(second)
        final boolean isDefault;
        final long seed;

        Instrument(JsonNode node) {
            name = node.get("name").asText();
            displayName = node.get("displayName").asText();
            type = node.path("type").asText("CURRENCY");
            base = node.get("base").asDouble();
            precision = node.get("displayPrecision").asInt();
            pipLocation = node.get("pipLocation").asInt();
            marginRate = node.get("marginRate").asDouble();
            maxUnits = node.get("maxUnits").asLong();
            spread = node.get("spreadPips").asDouble() * pip(pipLocation);
            volatility = node.get("volatility").asDouble();
            isDefault = node.path("default").asBoolean(false);
            seed = mix(name.hashCode() * 0x9E3779B97F4A7C15L);
        }

        String legacyName() { return name.replace('_', '/'); }
        String baseCurrency() { return name.substring(0, name.indexOf('_')); }
        String quoteCurrency() { return name.substring(name.indexOf('_') + 1); }
        double pipSize() { return pip(pipLocation); }
    }

    /** Bid and ask of one instrument at one second. */
    record Quote(Instrument instrument, long timeMs, double bid, double ask) {
        double mid() { return (bid + ask) / 2; }
    }

    /** One candle: open/high/low/close of the mid price, with the half spread kept apart. */
    record Candle(long startMs, double o, double h, double l, double c, int volume, boolean complete,
                  double halfSpread) {}

    /** Seconds of each granularity; "M" (a calendar month) is 0 and handled apart. */
    static final Map<String, Integer> GRANULARITIES = new LinkedHashMap<>();
    static {
        String[] names = {"S5", "S10", "S15", "S30", "M1", "M2", "M4", "M5", "M10", "M15", "M30",
                "H1", "H2", "H3", "H4", "H6", "H8", "H12", "D", "W", "M"};
        int[] secs = {5, 10, 15, 30, 60, 120, 240, 300, 600, 900, 1800,
                3600, 7200, 10800, 14400, 21600, 28800, 43200, 86400, 604800, 0};
        for (int i = 0; i < names.length; i++) GRANULARITIES.put(names[i], secs[i]);
    }

    /** Time scales (seconds) of the walk's layers; each moves by volatility * sqrt(scale). */
    private static final long[] SCALES = {1, 5, 30, 300, 3600, 21600, 86400, 604800, 2592000};

    final Map<String, Instrument> instruments = new LinkedHashMap<>();
    /** Commission tiers by instrument type: each charges its rate per unit on up to its units. */
    final JsonNode commissionTiers;

    Market(JsonNode data) {
        commissionTiers = data.path("commissionTiers");
        for (JsonNode node : data.get("instruments")) {
            Instrument i = new Instrument(node);
            instruments.put(i.name, i);
        }
    }

    /** Finds an instrument by its v20 (EUR_USD) or legacy (EUR/USD) name; null if unknown. */
    Instrument find(String name) {
        return name == null ? null : instruments.get(name.trim().replace('/', '_'));
    }

    static double pip(int location) { return Math.pow(10, location); }

    // ---------------------------------------------------------------- the walk

    /** Whether the instrument's price ticks in this second: about two seconds in five. */
    static boolean ticks(Instrument i, long second) {
        return noise(i.seed ^ 0x5DEECE66DL, second) > 0.2;
    }

    /**
     * Mid price of the instrument at the given second (deterministic for that second): the walk's
     * value at the last second the price ticked.
     */
    double mid(Instrument i, long second) {
        long ticked = second;
        while (!ticks(i, ticked) && second - ticked < 60) ticked--;
        second = ticked;
        double log = 0;
        for (int k = 0; k < SCALES.length; k++) {
            long scale = SCALES[k];
            long knot = Math.floorDiv(second, scale);
            double frac = (second - knot * scale) / (double) scale;
            double atKnot = noise(i.seed + k * 0x632BE59BD9B4E019L, knot);
            double atNextKnot = noise(i.seed + k * 0x632BE59BD9B4E019L, knot + 1);
            double eased = frac * frac * (3 - 2 * frac);
            log += i.volatility * Math.sqrt(scale) * (atKnot + (atNextKnot - atKnot) * eased);
        }
        return round(i.base * Math.exp(log), i.precision + 1);
    }

    Quote quote(Instrument i, long timeMs) {
        long second = Math.floorDiv(timeMs, 1000);
        double midPrice = mid(i, second);
        return new Quote(i, second * 1000, round(midPrice - i.spread / 2, i.precision),
                round(midPrice + i.spread / 2, i.precision));
    }

    /** Value of one unit of currency 'from' in currency 'to', from current mid prices. */
    double rate(String from, String to, long timeMs) {
        if (from.equals(to)) return 1;
        Double direct = directRate(from, to, timeMs);
        if (direct != null) return direct;
        Double viaFrom = directRate(from, "USD", timeMs), viaTo = directRate("USD", to, timeMs);
        if (viaFrom != null && viaTo != null) return viaFrom * viaTo;
        return 1;
    }

    private Double directRate(String from, String to, long timeMs) {
        if (from.equals(to)) return 1.0;
        Instrument direct = instruments.get(from + "_" + to);
        if (direct != null) return quote(direct, timeMs).mid();
        Instrument inv = instruments.get(to + "_" + from);
        if (inv != null) return 1 / quote(inv, timeMs).mid();
        return null;
    }

    // ---------------------------------------------------------------- candles

    /** Start (ms) of the candle of this granularity that holds the given time. */
    static long alignStart(String granularity, long timeMs) {
        int secs = GRANULARITIES.get(granularity);
        if (secs == 0) {
            LocalDate monthStart = Instant.ofEpochMilli(timeMs).atZone(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1);
            return monthStart.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        }
        long second = Math.floorDiv(timeMs, 1000);
        // weeks start on Monday: epoch day 0 was a Thursday
        long offset = secs == 604800 ? 4 * 86400 : 0;
        return (Math.floorDiv(second - offset, secs) * secs + offset) * 1000;
    }

    static long next(String granularity, long startMs) {
        int secs = GRANULARITIES.get(granularity);
        if (secs == 0) {
            ZonedDateTime nextMonth = Instant.ofEpochMilli(startMs).atZone(ZoneOffset.UTC).plusMonths(1);
            return nextMonth.toInstant().toEpochMilli();
        }
        return startMs + secs * 1000L;
    }

    static long previous(String granularity, long startMs) {
        int secs = GRANULARITIES.get(granularity);
        if (secs == 0) {
            return Instant.ofEpochMilli(startMs).atZone(ZoneOffset.UTC).minusMonths(1).toInstant().toEpochMilli();
        }
        return startMs - secs * 1000L;
    }

    /**
     * The candle starting at startMs, built from the walk up to nowMs (the last one may be open).
     * A candle in which the price never ticked is empty: flat at the price carried in, volume 0.
     */
    Candle candle(Instrument i, String granularity, long startMs, long nowMs) {
        long endMs = next(granularity, startMs);
        long first = startMs / 1000, last = Math.min(endMs, nowMs + 1) / 1000 - 1;
        if (last < first) last = first;
        long span = last - first + 1;
        boolean empty = span <= 60;
        for (long second = first; empty && second <= last; second++) empty = !ticks(i, second);
        if (empty) {
            double midPrice = mid(i, first);
            return new Candle(startMs, midPrice, midPrice, midPrice, midPrice, 0, endMs <= nowMs, i.spread / 2);
        }
        long step = Math.max(1, span / 60);
        double o = mid(i, first), c = mid(i, last), h = Math.max(o, c), l = Math.min(o, c);
        int samples = 0;
        for (long second = first; second <= last; second += step) {
            double midPrice = mid(i, second);
            h = Math.max(h, midPrice);
            l = Math.min(l, midPrice);
            samples++;
        }
        int volume = (int) (samples * 3 + (Math.abs(noise(i.seed, first)) * 40));
        return new Candle(startMs, o, h, l, c, volume, endMs <= nowMs, i.spread / 2);
    }

    /**
     * Candles in the v20 manner: from+to, from+count, to+count or the last count up to now.
     * Candles that would start after now are never built.
     */
    List<Candle> candles(Instrument i, String granularity, Long fromMs, Long toMs, int count, long nowMs) {
        List<Candle> out = new ArrayList<>();
        if (fromMs != null) {
            long start = alignStart(granularity, fromMs);
            if (start < fromMs) start = next(granularity, start);
            long limit = toMs != null ? toMs : Long.MAX_VALUE;
            while (start <= nowMs && start < limit && out.size() < (toMs != null ? 5000 : count)) {
                out.add(candle(i, granularity, start, nowMs));
                start = next(granularity, start);
            }
            return out;
        }
        long end = Math.min(toMs != null ? toMs : nowMs, nowMs);
        long start = alignStart(granularity, end);
        if (toMs != null && start == end) start = previous(granularity, start);
        for (int n = 0; n < count; n++) {
            out.add(0, candle(i, granularity, start, nowMs));
            start = previous(granularity, start);
        }
        return out;
    }

    /** Granularity name for a legacy granularity given in seconds (or already by name). */
    static String granularityOf(String value) {
        if (value == null) return "S5";
        if (GRANULARITIES.containsKey(value)) return value;
        try {
            int secs = Integer.parseInt(value.trim());
            if (secs >= 2419200) return "M";
            String best = "S5";
            for (Map.Entry<String, Integer> e : GRANULARITIES.entrySet()) {
                if (e.getValue() > 0 && e.getValue() <= secs) best = e.getKey();
            }
            return best;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static double round(double v, int digits) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return v;
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** A price as text with the instrument's precision, as the v20 API writes prices. */
    static String fmt(double v, int digits) {
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /** A deterministic value in [-1, 1] for (seed, n). */
    static double noise(long seed, long n) {
        long z = mix(seed ^ (n * 0xBF58476D1CE4E5B9L));
        return ((z >>> 11) * 0x1.0p-53) * 2 - 1;
    }

    static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
