package unnamed;

import android.os.Parcel;

import java.math.BigDecimal;

/**
 * Writes and reads nullable decimals and booleans to and from a Parcel. A decimal travels as its
 * string form (null for a null value), a boolean as one int.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeBigDecimal(Parcel dest, BigDecimal value) {
        dest.writeString(value == null ? null : value.toString());
    }

    public static BigDecimal readBigDecimal(Parcel in) {
        String text = in.readString();
        return text == null ? null : new BigDecimal(text);
    }

    public static void writeDecimal(Parcel dest, BigDecimal value) {
        writeBigDecimal(dest, value);
    }

    public static BigDecimal readDecimal(Parcel in) {
        return readBigDecimal(in);
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }
}
