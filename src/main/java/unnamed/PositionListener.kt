/*
 * Callback that receives a changed integer position.
 */
package unnamed

interface PositionListener {

    fun onPositionChanged(position: Int)
}
