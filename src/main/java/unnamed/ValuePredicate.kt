/*
 * Declares a single Boolean test over any value, null included.
 */
package unnamed

internal interface ValuePredicate {
    fun test(value: Any?): Boolean
}
