/*
 * Adapts Glide's Downsampler to the ResourceDecoder interface for InputStream sources, so both
 * decoding and the handles check are answered by the one Downsampler given at construction.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from input streams by delegating to a {@link Downsampler}.
 */
public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {
  public final Downsampler downsampler;

  public StreamBitmapDecoder(Downsampler downsampler) {
    this.downsampler = downsampler;
  }

  @Override
  public Resource<Bitmap> decode(InputStream source, int outWidth, int outHeight, Options options) throws IOException {
    return downsampler.decode(source, outWidth, outHeight, options);
  }

  @Override
  public boolean handles(InputStream source, Options options) throws IOException {
    // Only the stream reaches Downsampler.handles; the options are not passed on.
    return downsampler.handles(source);
  }
}
