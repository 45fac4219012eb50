package unnamed

/**
 * Extends ViewListener, so implementers must also satisfy that interface.
 */
internal interface LayoutCoordinatesListener : ViewListener {

    /** Called with the current [coordinates]. */
    fun onCoordinatesChanged(coordinates: Rect3)
}
