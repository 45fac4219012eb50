package unnamed

import java.util.Collections
import kotlin.collections.builders.SetBuilder

/** Finishes the given [SetBuilder] and returns the built read-only [Set]. */
fun <E> buildSet(builder: Set<E>): Set<E> = (builder as SetBuilder<E>).build()

/** Create an empty mutable [Set] as a builder. */
fun <E> newSetBuilder(): Set<E> = SetBuilder<E>()

/** Create a mutable [Set] builder with a specified [capacity]. */
fun <E> newSetBuilderWithCapacity(capacity: Int): Set<E> = SetBuilder<E>(capacity)

/** Returns a singleton immutable [Set] containing the given element. */
fun <T> singletonSet(element: T): Set<T> {
    // Collections.singleton returns an immutable set, and any mutating call throws
    // UnsupportedOperationException.
    return Collections.singleton(element)
}
