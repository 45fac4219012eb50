package unnamed

/**
 * The key handler a screen uses: its own, or a fresh one when it has none yet.
 */
object KeyHandlers {
    fun resolve(handler: KeyHandler?): KeyHandler = handler ?: KeyHandler()
}
