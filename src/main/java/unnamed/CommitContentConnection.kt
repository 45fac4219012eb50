/*
 * Forwards rich-content commits from this input connection wrapper to whichever connection is
 * current at the moment of the call.
 */
package unnamed

import android.os.Bundle
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo

internal open class CommitContentConnection(
    delegate: InputConnection,
    onConnectionClosed: (ClosableConnection) -> Unit
) : ClosableInputConnection(delegate, onConnectionClosed) {

    final override fun commitContent(
            inputContentInfo: InputContentInfo?,
                    flags: Int,
            opts: Bundle?
            ): Boolean {
        val conn = currentConnection()
        // With no current connection the content is refused by returning false.
        return conn?.commitContent(inputContentInfo, flags, opts) ?: false
    }
}
