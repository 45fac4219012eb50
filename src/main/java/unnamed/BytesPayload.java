/*
 * Stores a labeled byte array, passing it through IntArrayHash.copy both on construction and in
 * getBytes.
 */
package unnamed;

public class BytesPayload extends BasePayload {

  public final byte[] bytes;

  public BytesPayload(final byte[] bytes, final String label) {
    super(true, label);
    this.bytes = IntArrayHash.copy(bytes);
  }

  public byte[] getBytes() {
    return IntArrayHash.copy(bytes);
  }
}
