/*
 * Tells whether a Reader's content is an AVIF image. It views the content as a ByteBuffer through
 * a ByteReaderWrapper, reusing the reader if it already is one, and answers false when reading
 * fails.
 */
package unnamed;

import com.github.penfeizhou.animation.io.Reader;

import java.io.IOException;

import org.aomedia.avif.android.AvifDecoder;

public class AvifImageChecker {

    public static boolean isAvif(Reader reader) {
        ByteReaderWrapper byteReaderWrapper;
        if (reader instanceof ByteReaderWrapper) {
            byteReaderWrapper = (ByteReaderWrapper) reader;
        } else {
            byteReaderWrapper = new ByteReaderWrapper(reader);
        }
        try {
            return AvifDecoder.isAvifImage(byteReaderWrapper.toByteBuffer());
        } catch (IOException e) {
            return false;
        }
    }
}
