/*
 * Holds three mutable integers: a slot index, a node index and a node count.
 */
package unnamed

class SlotNodeInfo(var slotIndex: Int, var nodeIndex: Int, var nodeCount: Int)
