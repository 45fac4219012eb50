package unnamed

import androidx.compose.ui.geometry.Rect as Rect2
import kotlin.Function0 as Provider3

import androidx.compose.ui.platform.TextToolbarStatus

/**
 * Menu of copy, paste, cut and select-all actions for selected content.
 */
interface TextToolbar {
    /**
     * Whether the menu is currently shown or hidden.
     */
    val status: TextToolbarStatus

    /**
     * Shows the menu for the content area [rect] with the given actions.
     * Call [hide] to hide it again.
     *
     * @param rect Content area of the menu.
     * @param onCopyRequested Invoked when the user requests to copy the selected content.
     * @param onPasteRequested Invoked when the user requests to paste content.
     * @param onCutRequested Invoked when the user requests to cut the selected content.
     * @param onSelectAllRequested Invoked when the user requests to select all the content.
     */
    fun showMenu(
        rect: Rect2,
        onCopyRequested: Provider3<Unit>?,
        onPasteRequested: Provider3<Unit>?,
        onCutRequested: Provider3<Unit>?,
        onSelectAllRequested: Provider3<Unit>?
    )

    /** Hides the menu. */
    fun hide()
}
