package unnamed

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Builds an [Iterator] lazily yielding the values produced by [block].
 */
public fun <T> iterator(@BuilderInference block: suspend SequenceScope<T>.() -> Unit): Iterator<T> {
    val iterator = SequenceBuilderIterator<T>()
    // The iterator is both the receiver of yield calls and the completion, so it also sees when
    // the block finishes.
    iterator.nextStep = block.createCoroutineUnintercepted(receiver = iterator, completion = iterator)
    return iterator
}

/**
 * Builds a [Sequence] lazily yielding the values produced by [block].
 */
public fun <T> sequence(@BuilderInference block: suspend SequenceScope<T>.() -> Unit): Sequence<T> = object : Sequence<T> {
    // Each call starts a fresh run of block, so the sequence can be iterated more than once.
    public override fun iterator(): Iterator<T> = iterator(block)
}
