/*
 * Defines the tag value for an EXIF chunk, built by ChunkTag.toTag.
 */
package unnamed;

public class ExifMarker extends ChunkTag {
    public final static int EXIF_TAG = ChunkTag.toTag("EXIF");

}
