/*
 * Single-method interface through which an implementer hands out its Delegate.
 */
package unnamed;

public interface DelegateProvider {
    Delegate getDelegate();
}
