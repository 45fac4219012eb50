/*
 * Static Map extension helpers: a lazy sequence over entries and a conversion to a list of
 * key-value pairs.
 */
package unnamed

internal open class MapExtensions : MapExtensionsBase() {
    companion object {
        @JvmStatic
        public inline fun <K, V> Map<out K, V>.asSequence(): Sequence<Map.Entry<K, V>> = entries.asSequence()

        @JvmStatic
        public fun <K, V> Map<out K, V>.toPairList(): List<Pair<K, V>> {
            // Empty and single-entry maps return small immutable lists; larger maps get an
            // ArrayList sized to the map and filled in iteration order.
            if (size == 0) {
                return emptyList()
            }
            val iterator = entries.iterator()
            if (!iterator.hasNext()) {
                return emptyList()
            }
            val first = iterator.next()
            if (!iterator.hasNext()) {
                return listOf(first.key to first.value)
            }
            val result = ArrayList<Pair<K, V>>(size)
            result.add(first.key to first.value)
            do {
                val entry = iterator.next()
                result.add(entry.key to entry.value)
            } while (iterator.hasNext())
            return result
        }

    }
}
