/*
 * Abstract base that subclasses extend to act as a kotlinx CoroutineScope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

public abstract class CoroutineScopeBase : CoroutineScope
