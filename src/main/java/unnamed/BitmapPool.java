package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap provider without pooling: bitmaps are created on request and recycled when put back.
 */
public class BitmapPool implements BitmapProvider {
	@Override
	public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
		// Every request allocates a new bitmap and nothing is reused.
		return this.createBitmap(width, height, config);
	}

	/**
	 * The bitmap is recycled, so callers must not touch it after putting it back.
	 */
	@Override
	public void putBitmap(Bitmap bitmap) {
		//Frees the memory associated with bitmap that was allocated natively  
		bitmap.recycle();
	}

	@Override
	public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	@Override
	public void clearMemory() {
		// no-op
	}

	@Override
	public void trimMemory(int level) {
		// no-op
	}
}
