/*
 * Records vector path commands in call order through chained calls, and each method returns the
 * same builder. commands returns the backing list itself, so commands appended later show up in a
 * list read earlier.
 */
package unnamed

import androidx.compose.ui.graphics.vector.PathNode as PathCommand

class PathBuilder {
    /**
     * 32 is only the starting capacity, and the list grows past it.
     */
    private val _commands = ArrayList<PathCommand>(32)

    val commands: List<PathCommand>
        get() = _commands

    fun close(): PathBuilder {
        _commands += PathCommand.Close
        return this
    }

    fun horizontalTo(x: Float): PathBuilder {
        _commands += PathCommand.HorizontalTo(x)
        return this
    }

    fun moveTo(dx: Float, dy: Float): PathBuilder {
        _commands += PathCommand.MoveTo(dx, dy)
        return this
    }

    fun relativeMoveTo(dx: Float, dy: Float): PathBuilder {
        _commands += PathCommand.RelativeMoveTo(dx, dy)
        return this
    }

    fun lineTo(x: Float, y: Float): PathBuilder {
        _commands += PathCommand.LineTo(x, y)
        return this
    }

    fun relativeVerticalTo(dy: Float): PathBuilder {
        _commands += PathCommand.RelativeVerticalTo(dy)
        return this
    }
}
