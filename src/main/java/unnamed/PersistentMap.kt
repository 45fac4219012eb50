/*
 * Declares a map from composition locals to value holders. Its put yields a PersistentMap, and a
 * mutable Builder converts back with build.
 */
package unnamed

import androidx.compose.runtime.CompositionLocal

interface PersistentMap : Map<CompositionLocal<Any?>, ValueHolder<Any?>>, ImmutableMap, CompositionLocalMap {
    fun put(key: CompositionLocal<Any?>, value: ValueHolder<Any?>): PersistentMap
    fun builder(): Builder

    interface Builder : MutableMap<CompositionLocal<Any?>, ValueHolder<Any?>> {
        fun build(): PersistentMap
    }
}
