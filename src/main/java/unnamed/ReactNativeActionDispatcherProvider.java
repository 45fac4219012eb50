package unnamed;

import com.solnofen.fxtrade.core.model.action.ReactNativeActionDispatcher;

public final class ReactNativeActionDispatcherProvider implements Provider2<ReactNativeActionDispatcher> {
    public static ReactNativeActionDispatcher provideDispatcher() {
        return Preconditions2.checkNotNull(ActionModule.INSTANCE.provideDispatcher());
    }
}
