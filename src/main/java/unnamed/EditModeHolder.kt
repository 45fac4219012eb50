/*
 * Carries one immutable Boolean, editMode, fixed at construction.
 */
package unnamed

internal class EditModeHolder(
    val editMode: Boolean
)
