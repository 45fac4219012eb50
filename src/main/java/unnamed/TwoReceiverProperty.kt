package unnamed

/**
 * A value is read from a pair of receivers, D and E, through get.
 */
interface TwoReceiverProperty<in D, in E, V> : PropertyBase<V>, ComposableBlock<D, E, V> {
    operator fun get(receiver1: D, receiver2: E): V

    interface Getter<in D, in E, out V> : PropertyBase.PropertyGetter<V>, ComposableBlock<D, E, V>

    val getter: Getter<D, E, V>
}
