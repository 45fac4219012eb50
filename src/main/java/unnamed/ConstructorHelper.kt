/*
 * Declares an empty abstract internal base class with no members.
 */
package unnamed

internal abstract class ConstructorHelper
