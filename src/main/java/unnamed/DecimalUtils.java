package unnamed;

import java.math.BigDecimal;

/**
 * Decimal helpers.
 */
public final class DecimalUtils {

    private DecimalUtils() {
    }

    /** True for a value that is present and not zero (zero stands for "not set" on orders). */
    public static boolean isSet(BigDecimal value) {
        return value != null && value.signum() != 0;
    }
}
