/*
 * Redeclares twelve Boolean flag getters of ReactNativeFeatureFlagsProvider without bodies, each
 * marked KeepForNative, so any implementing class must supply every one of them.
 */
package unnamed

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider

public interface ReactFeatureFlagsOverrides : ReactNativeFeatureFlagsProvider {
  /**
   * All twelve take no arguments and return a plain Boolean, and none has a default here, so
   * adding a flag to this list forces every implementer to add it too.
   */
  @KeepForNative
  public override fun commonTestFlag(): Boolean

  @KeepForNative
  public override fun androidEnablePendingFabricTransactions(): Boolean

  @KeepForNative
  public override fun batchRenderingUpdatesInEventLoop(): Boolean

  @KeepForNative
  public override fun destroyFabricSurfacesInReactInstanceManager(): Boolean

  @KeepForNative
  public override fun enableMicrotasks(): Boolean

  @KeepForNative
  public override fun enableBackgroundExecutor(): Boolean

  @KeepForNative
  public override fun enableCustomDrawOrderFabric(): Boolean

  @KeepForNative
  public override fun enableFixForClippedSubviewsCrash(): Boolean

  @KeepForNative
  public override fun enableSpannableBuildingUnification(): Boolean

  @KeepForNative
  public override fun inspectorEnableCxxInspectorPackagerConnection(): Boolean

  @KeepForNative
  public override fun inspectorEnableModernCDPRegistry(): Boolean

  @KeepForNative
  public override fun useModernRuntimeScheduler(): Boolean
}
