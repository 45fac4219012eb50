/*
 * Supplies the action dispatcher from ActionModule.INSTANCE; Dagger's checkNotNullFromProvides
 * throws if that method returns null.
 */
package unnamed;

import com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher;

import dagger.internal.Preconditions;

public final class ReactNativeActionDispatcherProvider implements Provider2<ReactNativeActionDispatcher> {
    public static ReactNativeActionDispatcher provideDispatcher() {
        return Preconditions.checkNotNullFromProvides(ActionModule.INSTANCE.provideDispatcher());
    }
}
