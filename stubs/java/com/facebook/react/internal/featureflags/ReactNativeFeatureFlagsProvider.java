// Stand-in for React Native (not runnable on the JVM; not served for this use): the provider of React Native's feature flags (the flags the app overrides).
package com.facebook.react.internal.featureflags;

public interface ReactNativeFeatureFlagsProvider {
    boolean commonTestFlag();
    boolean androidEnablePendingFabricTransactions();
    boolean batchRenderingUpdatesInEventLoop();
    boolean destroyFabricSurfacesInReactInstanceManager();
    boolean enableMicrotasks();
    boolean enableBackgroundExecutor();
    boolean enableCustomDrawOrderFabric();
    boolean enableFixForClippedSubviewsCrash();
    boolean enableSpannableBuildingUnification();
    boolean inspectorEnableCxxInspectorPackagerConnection();
    boolean inspectorEnableModernCDPRegistry();
    boolean useModernRuntimeScheduler();
}
