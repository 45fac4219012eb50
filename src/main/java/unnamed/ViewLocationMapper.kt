/*
 * Fills a float array with a matrix for the view, starting from transformMatrixToGlobal. It then
 * shifts that matrix by the root view's window location minus its screen location, where the root
 * is found by walking up the parents until one is not a View. Each call reuses tempMatrix and
 * screenLocation instead of allocating new ones.
 */
package unnamed

import android.graphics.Matrix
import android.view.View

class ViewLocationMapper : MatrixProvider {
    private val tempMatrix = Matrix()
    private val screenLocation = IntArray(2)

    override fun computeMatrix(view: View, matrix: FloatArray) {
        tempMatrix.reset()

        view.transformMatrixToGlobal(tempMatrix)

        var root: View = view
        while (true) {
            val parent = root.parent
            if (parent is View) {
                root = parent
            } else {
                break
            }
        }

        root.getLocationOnScreen(screenLocation)
        val screenX = screenLocation[0]
        val screenY = screenLocation[1]
        root.getLocationInWindow(screenLocation)
        val windowX = screenLocation[0]
        val windowY = screenLocation[1]

        // For example, a root at screen (0, 50) and window (0, 0) shifts the matrix by (0, -50).
        tempMatrix.postTranslate((windowX - screenX).toFloat(), (windowY - screenY).toFloat())

        matrix.setFrom(tempMatrix)
    }
}
