/*
 * Renders a drawing block into an offscreen ImageBitmap that is kept between calls, then draws
 * that bitmap into another DrawScope. drawIntoCache must run before drawResult, because drawResult
 * throws while no image exists. drawIntoCache borrows the one CanvasDrawScope it owns: it points
 * that scope at the cached canvas for the block and puts back its earlier parameters afterward.
 */
package unnamed

import androidx.compose.ui.unit.LayoutDirection

internal class DrawCache {
    private var density: Density? = null

    private var layoutDirection: LayoutDirection = LayoutDirection.Ltr

    private var canvas: Canvas? = null

    private var cachedImage: ImageBitmap? = null

    val image: ImageBitmap?
        get() = cachedImage

    private var size: PackedSize = PackedSize.zero

    private var config: ImageBitmapConfig = ImageBitmapConfig.Default

    // Wipes the cached image before new content is drawn into it
    fun DrawScope.drawIntoCanvas() {
        drawRect(color = Color.Black, blendMode = BlendMode.Clear)
    }

    private val drawScope = CanvasDrawScope()

    fun drawIntoCache(
        config: ImageBitmapConfig,
        size: PackedSize,
        density: Density,
        layoutDirection: LayoutDirection,
        block: DrawScope.() -> Unit
    ) {
        this.density = density
        this.layoutDirection = layoutDirection
        var imageBitmap = cachedImage
        var canvasDrawScope = canvas

        // The bitmap is reallocated only when it is missing, too small in either dimension, or
        // built with another config. A smaller request reuses the larger bitmap, so a 100x80 cache
        // serves a 60x40 draw.
        if (imageBitmap == null ||
            canvasDrawScope == null ||
            size.width > imageBitmap.width ||
            size.height > imageBitmap.height ||
            this.config != config
        ) {
            imageBitmap = ImageBitmap(size.width, size.height, config)
            canvasDrawScope = Canvas(imageBitmap)

            this.cachedImage = imageBitmap
            this.canvas = canvasDrawScope
            this.config = config
        }
        // The requested size is stored even when the bitmap is larger, so drawResult copies only
        // that top-left region through srcSize.
        this.size = size

        val sizeInBounds = size.toSize()

        // These are saved so the shared drawScope can be handed back unchanged after the block
        // runs.
        val previousDensity = drawScope.drawParams.density
        val previousLayoutDirection = drawScope.drawParams.layoutDirection
        val previousCanvas = drawScope.drawParams.canvas
        val previousSize = drawScope.drawParams.size

        drawScope.drawParams.density = density
        drawScope.drawParams.layoutDirection = layoutDirection
        drawScope.drawParams.canvas = canvasDrawScope
        drawScope.drawParams.size = sizeInBounds
        canvasDrawScope.save()
        // Clears the drawing area to transparent first, so pixels from an earlier, larger draw
        // don't show through the new content.
        drawScope.drawIntoCanvas()
        drawScope.block()
        canvasDrawScope.restore()

        drawScope.drawParams.density = previousDensity
        drawScope.drawParams.layoutDirection = previousLayoutDirection
        drawScope.drawParams.canvas = previousCanvas
        drawScope.drawParams.size = previousSize
        imageBitmap.prepareToDraw()
    }

    fun drawResult(
        target: DrawScope,
        alpha: Float,
        colorFilter: ColorFilter?
    ) {
        val imageBitmap = cachedImage
        if (imageBitmap == null) {
            throwIllegalState(
                "drawCachedImage must be invoked first before attempting to " +
                    "draw the result into another destination"
            )
        }

        target.drawImage(
            imageBitmap!!,
            srcSize = size,
            alpha = alpha,
            colorFilter = colorFilter
        )
    }
}
