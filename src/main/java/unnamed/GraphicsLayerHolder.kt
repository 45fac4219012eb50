/*
 * Exposes a mutable, nullable Compose GraphicsLayer property to implementing types.
 */
package unnamed

import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Holds a [GraphicsLayer].
 */
interface GraphicsLayerHolder {
    var layer: GraphicsLayer?
}
