/*
 * Sets a Paint's blend mode from an integer code converted by BlendModeMapper.
 */
package unnamed

import android.graphics.Paint

object BlendModeApplier {
    fun applyBlendMode(paint: Paint, blendMode: Int) {
        paint.setBlendMode(BlendModeMapper.toAndroidBlendMode(blendMode))
    }
}
