/*
 * Edit command that empties an EditingBuffer by replacing its whole range with an empty string;
 * all instances are equal and share one class-based hash.
 */
package unnamed

import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditingBuffer

class DeleteAllCommand : EditCommand {
    override fun applyTo(buffer: EditingBuffer) {
        buffer.replace(0, buffer.length, "")
    }

    override fun equals(other: Any?): Boolean {
        return other is DeleteAllCommand
    }

    override fun hashCode(): Int {
        return (this::class).hashCode()
    }

    override fun toString(): String {
        return "DeleteAllCommand()"
    }
}
