package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.math.BigDecimal;

/**
 * Parcel helpers: nullable decimals and booleans (the same encoding as ParcelUtils) and arrays of
 * parcelables read back as an array of their own class.
 */
public final class ParcelHelper {

    private ParcelHelper() {
    }

    public static void writeBigDecimal(Parcel dest, BigDecimal value) {
        ParcelUtils.writeBigDecimal(dest, value);
    }

    public static BigDecimal readBigDecimal(Parcel in) {
        return ParcelUtils.readBigDecimal(in);
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        ParcelUtils.writeBoolean(dest, value);
    }

    public static boolean readBoolean(Parcel in) {
        return ParcelUtils.readBoolean(in);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T[] readParcelableArray(Parcel in, Class<T> type) {
        Parcelable[] read = in.readParcelableArray(type.getClassLoader());
        if (read == null) {
            return (T[]) Array.newInstance(type, 0);
        }
        T[] result = (T[]) Array.newInstance(type, read.length);
        System.arraycopy(read, 0, result, 0, read.length);
        return result;
    }
}
