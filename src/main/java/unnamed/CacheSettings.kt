/*
 * Derives pool parameters from the JVM heap limit: createCache pairs the shared instance's
 * computed size with 0 and an empty SparseIntArray.
 */
package unnamed

import android.util.SparseIntArray

// Pool parameters sized from the maximum heap size
class CacheSettings {

    fun computeMaxCacheSize(): Int {
        // The heap limit is capped to Int.MAX_VALUE. Above 16 MiB three quarters is used, so 256
        // MiB gives 192 MiB, otherwise half.
        val maxMemory = minOf(Runtime.getRuntime().maxMemory(), 2147483647L).toInt()

        return if (maxMemory > 16777216) {
            maxMemory / 4 * 3
        } else {
            maxMemory / 2
        }
    }

    companion object {
        // Create a single static instance
        @JvmField
        val instance: CacheSettings = CacheSettings()

        @JvmField
        val emptyCache: SparseIntArray = SparseIntArray(0)

        @kotlin.jvm.JvmStatic
        fun createCache(): PoolParams {
            val maxCacheSize = instance.computeMaxCacheSize()
           return PoolParams(0, maxCacheSize, emptyCache)
        }
    }
}
