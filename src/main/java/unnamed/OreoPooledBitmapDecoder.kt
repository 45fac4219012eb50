/*
 * Pooled decoder for API 26 and above that changes only the bitmap size computation, passing
 * width, height and config to BitmapUtil.f.
 */
package unnamed

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.facebook.imageutils.BitmapUtil
import java.nio.ByteBuffer

/** Bitmap decoder for API level 26 and above. */
@TargetApi(Build.VERSION_CODES.O)
class OreoPooledBitmapDecoder(
    bitmapPool: BitmapPool,
    decodeBuffers: Pool<ByteBuffer>,
    private val platformDecoderOptions: PlatformDecoderOptions,
) : PooledBitmapDecoder(bitmapPool, decodeBuffers, platformDecoderOptions) {
  /**
   * When the decode options carry no outConfig, ARGB_8888 is passed instead, so a null config
   * still gives a size.
   */
  override fun getBitmapSize(width: Int, height: Int, options: BitmapFactory.Options): Int {
    return BitmapUtil.f(width, height, options.outConfig ?: Bitmap.Config.ARGB_8888)
  }
}
