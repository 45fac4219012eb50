package unnamed

/**
 * Key hooks for a modifier node; each returns whether the event was handled.
 */
internal interface KeyEventHandler : ModifierNode {
    fun onPreviewKeyEvent(event: KeyInputEvent): Boolean

    fun onKeyEvent(event: KeyInputEvent): Boolean
}
