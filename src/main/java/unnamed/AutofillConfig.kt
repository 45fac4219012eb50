/*
 * Holds autofill types, an optional bounding rectangle and an optional value callback. Equality
 * compares the types and rectangle by value and the callback by reference, and hashCode combines
 * the same three fields using the factor 31.
 */
package unnamed

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.geometry.Rect

@OptIn(ExperimentalComposeUiApi::class)
class AutofillConfig(
  val autofillTypes: List<AutofillType>,
  val autofillNode: Rect?,
  val onValueChange: ((String) -> Unit)?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AutofillConfig) return false
    if (autofillTypes != other.autofillTypes) return false
    if (autofillNode != other.autofillNode) return false
    // The callback is compared by identity.
    return onValueChange === other.onValueChange
  }

  override fun hashCode(): Int {
    var result = autofillTypes.hashCode()
    // A null rectangle adds 0 to the hash before the next multiplication.
    result = 31 * result + (autofillNode?.hashCode() ?: 0)
    result = 31 * result + (onValueChange?.hashCode() ?: 0)
    return result
  }

  companion object
}
