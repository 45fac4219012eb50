package unnamed

/**
 * Compares and merges values of type [T].
 */
interface Merger<T> {
    /**
     * Merges [previous], [current] and [applied] into the value that should be kept.
     *
     * @param previous The previous value.
     * @param current The current value.
     * @param applied The applied value.
     * @return The merged value.
     */
    fun merge(previous: T, current: T, applied: T): T

    /**
     * Returns true if the two values are equivalent.
     *
     * @param first The first value.
     * @param second The second value.
     */
    fun isEquivalent(first: T, second: T): Boolean
}
