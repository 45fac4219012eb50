/*
 * Holds an ASN.1 BOOLEAN as its raw content byte, where 0 is false and any other byte is true.
 * fromBytes returns the shared FALSE and TRUE constants for 0x00 and 0xFF, and keeps any other
 * byte as read so that it is encoded back unchanged. Equality, hashing, text and toCanonical all
 * go by truth alone.
 */
package unnamed;

import java.io.IOException;

public class BooleanValue extends Asn1Object {

    /**
     * 255 cast to byte is -1, the same value fromBytes matches in its case -1.
     */
    public static final BooleanValue TRUE = new BooleanValue((byte) 255);
    public static final BooleanValue FALSE = new BooleanValue((byte) 0);

    public final byte value;

    public BooleanValue(byte value) {
        this.value = value;
    }

    public static BooleanValue fromBytes(byte[] value) {
        if (value.length != 1) {
            throw new IllegalArgumentException("BOOLEAN value should have 1 byte in it");
        }

        byte b = value[0];
        switch (b) {
            case 0: return FALSE;
            case -1: return TRUE;
            default: return new BooleanValue(b);
        }
    }

    public boolean isTrue() {
        return value != 0;
    }

    @Override
    public int getEncodedLength() {
        // One tag byte, one length byte and the single content byte.
        return 1 + 1 + 1;
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        // tag 1 is the ASN.1 BOOLEAN tag
        out.writeEncoded(withTag, 1, value);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public boolean asn1Equals(Asn1Object other) {
        if (!(other instanceof BooleanValue)) {
            return false;
        }

        BooleanValue that = (BooleanValue) other;
        // A value built from byte 0x01 equals TRUE here, and its toCanonical gives TRUE, which
        // encodes as 0xFF.
        return this.isTrue() == that.isTrue();
    }

    @Override
    public int hashCode() {
        return isTrue() ? 1 : 0;
    }

    @Override
    public String toString() {
        return isTrue() ? "TRUE" : "FALSE";
    }

    @Override
    public Asn1Object toCanonical() {
        return isTrue() ? TRUE : FALSE;
    }
}
