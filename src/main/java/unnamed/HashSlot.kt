/*
 * Groups a key, an object key and three integer positions.
 */
package unnamed

class HashSlot(
        val key: Int,
        val objectKey: Any?,
        val location: Int,
        val nodes: Int,
        val index: Int
)
