/*
 * Base type holding an item store, an externally read-only size, and a capacity defaulting to 300.
 */
package unnamed

abstract class BoundedBuffer<T, E : BufferItem<T>> {
    var size = 0
        private set
    var capacity = 300
    val items: ItemStore<E> = StoreFactory.createStore()
}
