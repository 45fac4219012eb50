/*
 * A Node that also exposes a dispose method for implementers to define.
 */
package unnamed

internal interface DisposableNode : Node {
    fun dispose()
}
