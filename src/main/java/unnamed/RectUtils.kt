/*
 * Converts float rectangles to Android integer rectangles and builds a responder that asks the
 * host view to bring a child's bounds on screen.
 */
package unnamed

import android.graphics.Rect as AndroidRect

fun Rect2.toAndroidRect(): AndroidRect = this.toIntRect()

/**
 * Each edge is truncated toward zero by toInt, so 3.9 becomes 3 and -1.5 becomes -1.
 */
fun Rect2.toIntRect(): AndroidRect = AndroidRect(
    left.toInt(),
    top.toInt(),
    right.toInt(),
    bottom.toInt()
)

fun ViewHost.bringIntoView() = object : BringIntoViewResponder {
    override suspend fun bringChildIntoView(
        childCoordinates: LayoutCoordinates,
        boundsProvider: () -> Rect2?
    ) {
        val hostView = ComposeViews.hostViewOf(this@bringIntoView)
        val rootOffset = childCoordinates.positionInRoot()
        val localRect = boundsProvider()?.translate(rootOffset)
        localRect?.let { hostView.requestRectangleOnScreen(it.toAndroidRect(), false) }
    }
}
