/*
 * Rebuilds an Image through its Parcel constructor; newArray returns an array of the asked size
 * holding only nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.blinkcard.image.Image;

/**
 * Parcel creator of {@link Image}.
 */
public final class ImageCreator implements Parcelable.Creator<Image> {
    @Override
    public Image createFromParcel(Parcel in) {
        return new Image(in);
    }

    @Override
    public Image[] newArray(int size) {
        return new Image[size];
    }
}
