/*
 * Marker subclass that carries a group number as an Int.
 */
package unnamed

class GroupMarker(val group: Int) : Marker()
