/*
 * Companion with a JvmStatic function that returns its Int argument unchanged.
 */
package unnamed

public class IdentityUtils {
  public companion object {

    @JvmStatic
    public fun identity(value: Int): Int = value
  }
}
