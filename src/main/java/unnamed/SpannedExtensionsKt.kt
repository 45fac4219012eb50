/*
 * Tests whether a Spanned has any span of a given class, over all of its text or over a range,
 * using nextSpanTransition.
 */
package unnamed

import android.text.Spanned

internal fun Spanned.hasSpanOfType(clazz: Class<*>): Boolean {
  return nextSpanTransition(-1, length, clazz) != length
}

internal fun Spanned.hasSpanOfTypeInRange(
  clazz: Class<*>,
  startInclusive: Int,
  endExclusive: Int
): Boolean {
  return nextSpanTransition(startInclusive - 1, endExclusive, clazz) != endExclusive
}
