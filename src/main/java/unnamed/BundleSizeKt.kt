package unnamed

import android.os.Bundle
import android.util.Size
import android.util.SizeF

object BundleSizeApi {
    /**
     * Inserts an pair into the given bundle, replacing
     * any existing value for the given key.  Either key or value may be null.
     *
     * @param key a String, or null
     * @param value an Size object, or null
     */
    @StaticFactory
    @JvmStatic
    fun putSize(bundle: Bundle, key: String?, value: Size?) {
        // Delegates straight to Bundle.putSize, so a null key or value passes through unchanged.
        bundle.putSize(key, value)
    }

    /**
     * Inserts an pair into the given bundle, replacing
     * any existing value for the given key.  Either key or value may be null.
     *
     * @param key a String, or null
     * @param value a SizeF object, or null
     */
    @StaticFactory
    @JvmStatic
    fun putSizeF(bundle: Bundle, key: String?, value: SizeF?) {
        // Same as putSize, but for SizeF values.
        bundle.putSizeF(key, value)
    }
}
