package unnamed;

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

  /**
   * Sizing, format support and any failure are decided entirely by the downsampler; this class
   * adds no checks of its own.
   */
  @Override
  public DecodeResult<Bitmap> decode(InputStream source, int outWidth, int outHeight, DecodeOptions options) {
    return downsampler.decode(source, outWidth, outHeight, options);
  }

  @Override
  public boolean handles(InputStream source, DecodeOptions options) throws IOException {
    return downsampler.handles(source, options);
  }
}
