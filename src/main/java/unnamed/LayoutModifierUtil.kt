/*
 * When the node is attached, asks its coordinator to invalidate its layer.
 */
package unnamed

fun LayerNode.applyIfLaidOut() {
    if (getNode().isAttached()) {
        Coordinators.requireCoordinator(
            this,
            NodeKinds.kind(
                1
            )
        ).invalidateLayer()
    }
}
