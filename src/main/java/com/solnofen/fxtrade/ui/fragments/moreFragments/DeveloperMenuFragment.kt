/*
 * Hosts the developer menu in a fragment by returning a full-size ComposeView that renders
 * DeveloperMenuScreen inside AppTheme, with darkTheme taken from context.isDarkTheme().
 */
package com.solnofen.fxtrade.ui.fragments.moreFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.solnofen.fxtrade.ui.theme.AppTheme
import unnamed.BaseFragment
import unnamed.SourceTabProvider
import unnamed.isDarkTheme

class DeveloperMenuFragment : BaseFragment(), SourceTabProvider {
    /**
     * Reports the fixed tab name "Settings" through SourceTabProvider.
     */
    override fun getSourceTab() = "Settings"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // MATCH_PARENT on both axes lets the Compose content fill the container the fragment
            // is placed in.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                // The theme flag is read when the content is composed.
                AppTheme(
                    darkTheme = context.isDarkTheme()
                ) {
                    DeveloperMenuScreen()
                }
            }
        }
    }
}
