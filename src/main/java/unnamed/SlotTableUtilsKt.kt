/*
 * Steps slots toward an anchor's index while calling an applier and keeping a node count, and
 * copies a content's group into a new table for a subcomposition. The removal path runs
 * removeNodesUntil, seeds the count with countRemainingNodes, then loops until c0() equals the
 * index; composeSubcompositionInto fills the new table, may add an invalidation observer, then
 * calls reference.m.
 */
package unnamed

import androidx.compose.runtime.InvalidationResult
import androidx.compose.runtime.RecomposeScopeImpl

/**
 * Moves [slots] to the group of [start] and returns the node index reached there.
 */
public fun removeNodesAt(
    slots: androidx.compose.runtime.p,
    start: Anchor,
    applier: Applier<Any?>
): Int = removeNodesForAnchor(slots, start, applier)

/**
 * Repeats Z0, an applier.i() call when t0 holds for e0(), and T until p0 accepts index; when p0
 * already holds, nothing runs.
 */
internal fun removeNodesUntil(slots: androidx.compose.runtime.p, applier: Applier<Any?>, index: Int) {
    while (!slots.p0(index)) {
        slots.Z0()
        // Leaving a node group, so the applier moves up as well
        if (slots.t0(slots.e0())) {
            applier.i()
        }
        slots.T()
    }
}

/**
 * Moves [slots] from its current position to the group of [anchor] and returns the node index
 * reached there.
 */
internal fun removeNodesForAnchor(
    slots: androidx.compose.runtime.p,
    anchor: Anchor,
    applier: Applier<Any?>
): Int {
    var nodeIndex = slots.F(anchor)
    androidx.compose.runtime.b.Q(slots.c0() < nodeIndex)
    removeNodesUntil(slots, applier, nodeIndex)
    // The count is taken where removeNodesUntil stops, so these two calls must stay in this order.
    var nodesDeleted = countRemainingNodes(slots)
    // Descend towards the target group, entering node groups and skipping the others
    while (slots.c0() < nodeIndex) {
        when {
            // Each pass calls j1 when n0 holds for the target, otherwise it adds Y0() to the
            // count; for example, a count of 2 followed by Y0 results of 1 and 3 gives 6.
            slots.n0(nodeIndex) -> {
                when {
                    slots.s0() -> {
                        // Entering a node, so counting restarts inside it
                        applier.g(slots.D0(slots.c0()))
                        nodesDeleted = 0
                    }
                }
                slots.j1()
            }
            else -> nodesDeleted += slots.Y0()
        }
    }
    androidx.compose.runtime.b.Q(slots.c0() == nodeIndex)
    return nodesDeleted
}

/**
 * Returns the number of nodes that come before the current position inside the enclosing node.
 */
internal fun countRemainingNodes(slots: androidx.compose.runtime.p): Int {
    val parent = slots.c0()
    var current = slots.e0()
    while (current >= 0 && !slots.t0(current)) {
        current = slots.H0(current)
    }
    var nodesDeleted = 0
    // Scanning covers the indices after current and before parent; for example, a current of -1
    // starts it at 0, and a parent of 0 skips it.
    var index = current + 1
    while (index < parent) {
        when {
            // o0 indices advance by one and reset the count at t0; other indices add 1 for t0 or
            // F0(index), then skip m0(index). For example, a t0 index followed by an F0-3 index
            // gives 4.
            slots.o0(parent, index) -> {
                if (slots.t0(index)) nodesDeleted = 0
                index++
            }
            else -> {
                nodesDeleted += when {
                    slots.t0(index) -> 1
                    else -> slots.F0(index)
                }
                index += slots.m0(index)
            }
        }
    }
    return nodesDeleted
}

internal fun composeInto(
    composition: Composition,
    reference: androidx.compose.runtime.c,
    content: ComposeContent,
    container: androidx.compose.runtime.p
) = composeSubcompositionInto(composition, reference, content, container)

internal fun composeSubcompositionInto(
    parent: Composition,
    reference: androidx.compose.runtime.c,
    content: ComposeContent,
    container: androidx.compose.runtime.p
) {
    val slots = androidx.compose.runtime.o().apply {
        if (container.b0()) h()

        if (container.a0()) g()
    }

    val writer = slots.u()
    // On any throw the writer gets L(false) and the error is rethrown, while L(true) follows only
    // a complete run, and anchors holds container.C0's result.
    val anchors = try {
        writer.I()

        writer.k1(126665345, content.objectKey)

        androidx.compose.runtime.p.v0(writer, 0, 1, null)

        writer.p1(content.groupData)

        val movedAnchors = container.C0(content.anchor, 1, writer)

        writer.Y0()

        writer.T()
        writer.U()

        movedAnchors
    } catch (e: Throwable) {
        writer.L(false)
        throw e
    }
    writer.L(true)

    val callback = ComposedCallback(slots)

    // The observer step runs only when RecomposeScopeImpl.h.b returns true for the new table and
    // anchors.
    if (RecomposeScopeImpl.h.b(slots, anchors)) {
        val observer = object : InvalidationObserver {
            override fun recordRead(value: Any) = Unit

            override fun scopeReleased(scope: RecomposeScopeImpl) = Unit

            override fun invalidate(
                scope: RecomposeScopeImpl,
                instance: Any?
            ): InvalidationResult {
                // A parent that is not an InvalidationObserver counts as IGNORED; only IGNORED is
                // replaced by queuing and SCHEDULED, and other results pass through.
                val invalidationResult =
                    (parent as? InvalidationObserver)?.invalidate(scope, instance) ?: InvalidationResult.IGNORED

                if (invalidationResult == InvalidationResult.IGNORED) {
                    // Keep the invalidation so it can be applied later
                    content.invalidations = content.invalidations + (scope to instance)

                    return InvalidationResult.SCHEDULED
                }

                return invalidationResult
            }
        }
        val observerWriter = slots.u()
        try {
            RecomposeScopeImpl.h.a(observerWriter, anchors, observer)
        } catch (e: Throwable) {
            observerWriter.L(false)
            throw e
        }
        observerWriter.L(true)
    }

    reference.m(content, callback)
}
