package unnamed

/**
 * Has the focus owner of this node's owner clear focus from this node.
 */
internal fun FocusNode.clearFocus() {
    NodeOwners.requireOwner(this).focusOwner.clearFocus(this)
}
