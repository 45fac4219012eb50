package unnamed

/**
 * Implement this interface to obtain a reference to [FocusOrder].
 */
@ExperimentalComposeUiApi
fun interface FocusOrderListener : androidx.compose.ui.b.b {
    /**
     * This is the single abstract method, so a lambda can act as the listener.
     */
    fun setFocusOrder(focusOrder: FocusOrder)
}
