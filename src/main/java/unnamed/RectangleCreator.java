/*
 * Parcelable creator that rebuilds a Rectangle from a Parcel through the Rectangle's Parcel
 * constructor and allocates Rectangle arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.blinkcard.geometry.Rectangle;

public final class RectangleCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new Rectangle(parcel);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new Rectangle[size];
    }
}
