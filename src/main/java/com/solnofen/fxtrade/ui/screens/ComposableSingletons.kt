/*
 * Holds button-label composables as fixed lambda values, so a screen can pass the same instance as
 * a button's content rather than creating a new lambda on each recomposition. Each lambda only
 * renders a KiwiButtonLabel with literal text or a string resource.
 */
package com.solnofen.fxtrade.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.solnofen.fxtrade.R
import com.solnofen.fxtrade.ui.components.KiwiButtonLabel

object ComposableSingletons {
    // Button labels used by the developer menu screen.
    object DeveloperMenuScreenKt {
        val lambda1: @Composable () -> Unit = {
            KiwiButtonLabel("One ID")
        }

        val lambda2: @Composable () -> Unit = {
            KiwiButtonLabel("Access Token")
        }

        /**
         * stringResource looks up the text during composition, so this label and the next two
         * follow the current locale, while the literal labels stay as written.
         */
        val lambda3: @Composable () -> Unit = {
            KiwiButtonLabel(stringResource(R.string.developer_menu_open_developer_options))
        }

        val lambda4: @Composable () -> Unit = {
            KiwiButtonLabel(stringResource(R.string.alert_library_demo_button))
        }

        val lambda5: @Composable () -> Unit = {
            KiwiButtonLabel(stringResource(R.string.favorite_library_demo_button))
        }
    }

    // Button labels used by the feature flags screen.
    object FeatureFlagsScreenKt {
        val lambda1: @Composable () -> Unit = {
            KiwiButtonLabel("Restore Default Config")
        }
    }
}
