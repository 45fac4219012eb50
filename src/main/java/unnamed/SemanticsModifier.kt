/*
 * A modifier node that supplies semantics by running its stored property lambda on the receiver.
 * The clear flag is fixed, while the merge flag and the lambda can be reassigned.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

class SemanticsModifier(
  mergeDescendants: Boolean,
  isClearingSemantics: Boolean,
  properties: SemanticsPropertyReceiver.() -> Unit
) : Modifier.Node(), SemanticsModifierNode {

  override var shouldMergeDescendantSemantics = mergeDescendants

  override val shouldClearDescendantSemantics = isClearingSemantics

  var properties = properties

  override fun SemanticsPropertyReceiver.applySemantics() {
    properties.invoke(this)
  }
}
