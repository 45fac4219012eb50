/*
 * A property read through two receivers, also callable as a two-argument function.
 */
package unnamed

import kotlin.reflect.KProperty

interface TwoReceiverProperty<in D, in E, V> : KProperty<V>, (D, E) -> V {
    operator fun get(receiver1: D, receiver2: E): V

    interface Getter<in D, in E, out V> : KProperty.Getter<V>, (D, E) -> V

    override val getter: Getter<D, E, V>
}
