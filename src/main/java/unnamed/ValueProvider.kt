/*
 * Interface whose implementations return a non-null Any on each provideValue call.
 */
package unnamed

public interface ValueProvider {
   public fun provideValue(): Any
}
