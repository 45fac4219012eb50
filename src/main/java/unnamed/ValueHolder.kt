/*
 * Generic interface exposing one read-only value of type T.
 */
package unnamed

public interface ValueHolder<T> {
    public val value: T
}
