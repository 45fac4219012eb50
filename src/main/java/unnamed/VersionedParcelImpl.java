/*
 * Reads and writes versioned fields in an Android Parcel. Each field goes out as a two-int header,
 * the field's total size and its key, followed by its value; setOutputField writes a zero size
 * placeholder that closeField patches later. readField walks these headers from startOffset up to
 * endOffset, jumping by each stored size until it reaches the wanted key. Sub-parcels share the
 * same Parcel and method caches and end where the current field ends.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class VersionedParcelImpl extends VersionedParcel {

    public final Parcel parcel;
    public final int startOffset;
    public final int endOffset;
    public final String prefix;

    /**
     * Maps each written key to the parcel position of its size placeholder.
     */
    public final SparseIntArray sizePositions = new SparseIntArray();
    /**
     * Start of the next field header that readField has not yet read.
     */
    public int currentOffset;
    /**
     * -1 until readField has read a header.
     */
    public int currentTag = -1;

    /**
     * Key of the field being written, or -1 when none is open, in which case closeField does
     * nothing.
     */
    public int openKey = -1;

    /**
     * Covers the parcel from its current position to its data size, with an empty prefix and new
     * caches.
     */
    public VersionedParcelImpl(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
                "", new LookupMap<String, Method>(), new LookupMap<String, Method>(),
                new LookupMap<String, Class>());
    }

    public VersionedParcelImpl(Parcel parcel, int start, int end, String prefix,
                               LookupMap<String, Method> readCache, LookupMap<String, Method> writeCache,
                               LookupMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.startOffset = start;
        this.endOffset = end;
        this.currentOffset = this.startOffset;
        this.prefix = prefix;
    }

    @Override
    public void writeByteArray(byte[] b) {
        // A null array is written as length -1; otherwise the length goes first, so readByteArray
        // can allocate an array of the right size before reading.
        if (b != null) {
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence c) {
        TextUtils.writeToParcel(c, parcel, 0);
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String val) {
        parcel.writeString(val);
    }

    @Override
    public void closeField() {
        if (this.openKey >= 0) {
            int offset = sizePositions.get(this.openKey);
            int pos = parcel.dataPosition();
            // Jump back to the place where the size should be stored
            parcel.setDataPosition(offset);
            // For example, with the placeholder at 100 and the position now at 124, the stored
            // size is 24, which covers the 8-byte header and 16 bytes of value.
            parcel.writeInt(pos - offset);
            // Jump back to where we were.
            parcel.setDataPosition(pos);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        // If no field has been read yet, the sub-parcel runs to this parcel's end; otherwise it
        // ends at the end of the field just found.
        return new VersionedParcelImpl(parcel, parcel.dataPosition(),
                currentOffset == startOffset ? endOffset : currentOffset,
                this.prefix + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int len = parcel.readInt();
        if (len < 0) {
            return null;
        }
        byte[] b = new byte[len];
        parcel.readByteArray(b);
        return b;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean readField(int key) {
        while (currentOffset < endOffset) {
            if (currentTag == key) {
                return true;
            } else if (String.valueOf(currentTag).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            // Skip the sub element if we haven't skipped it yet.
            parcel.setDataPosition(currentOffset);
            // Read the header
            int b = parcel.readInt();
            currentTag = parcel.readInt();
            // The parcel now sits just past the tag, at the start of this field's value.
            currentOffset += b;
        }
        // Reached once the range is used up; the result is true only if the last header read
        // carries the key.
        return currentTag == key;
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void setOutputField(int key) {
        // The previous field is closed first, so at most one field is open at a time.
        closeField();
        this.openKey = key;
        sizePositions.put(this.openKey, parcel.dataPosition());
        writeInt(0);
        writeInt(this.openKey);
    }

    @Override
    public void writeBoolean(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

}
