/*
 * Glide decoder that turns an in-memory ByteBuffer into a Bitmap. It wraps the buffer as an
 * Android ImageDecoder source and hands the target size and options to Glide's ImageDecoder-based
 * bitmap decoder.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
    public final BitmapImageDecoderResourceDecoder decoder = new BitmapImageDecoderResourceDecoder();

    @Override
    public Resource<Bitmap> decode(ByteBuffer byteBuffer, int width, int height, Options options) throws IOException {
        return this.decoder.decode(ImageDecoder.createSource(byteBuffer), width, height, options);
    }

    @Override
    public boolean handles(ByteBuffer byteBuffer, Options options) {
        // Claims every buffer whatever its content or options, so a buffer that does not hold an
        // image is only rejected when decode runs.
        return true;
    }
}
