package com.solnofen.fxtrade.devmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.config.PlatformFeatureConfig;
import com.solnofen.fxtrade.config.PlatformType;
import com.solnofen.fxtrade.config.RemoteConfigViewModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApplicationComponent;
import unnamed.RemoteFeatureConfigRepository;

/** J18: a feature flag toggled in the developer menu's feature-flag screen is kept. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagOverrideTest {

    @Test
    public void flagToggledInTheDeveloperMenuIsKept() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ApplicationComponent c = app.getApplicationComponent();
        RemoteConfigViewModel viewModel = c.createViewModel(RemoteConfigViewModel.class);
        PlatformFeatureConfig on = new PlatformFeatureConfig(
                Arrays.asList(PlatformType.PRACTICE, PlatformType.TRADE),
                Collections.emptyList(), Collections.emptyList(), 0);

        viewModel.updateFeature("showRNTransferFunds", on);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewModel.getHasOverrides().getValue());

        RemoteFeatureConfigRepository afterRestart = new RemoteFeatureConfigRepository(
                c.sharedPreferences(), c.remoteConfigProvider(), c.userViewModel(), c.objectMapper());
        afterRestart.loadOverrides();
        assertEquals(on, afterRestart.getFeatureConfig("showRNTransferFunds"));
    }
}
