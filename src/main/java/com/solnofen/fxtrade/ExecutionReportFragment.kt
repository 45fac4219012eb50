/*
 * Shows an execution report screen with a back button and a button that opens the report document
 * for the current environment. The view binding exists only between onCreateView and
 * onDestroyView, and the click handlers are wired once the view is inflated. Back presses go to
 * the host only when the host implements NavigationListener. The document address is chosen when
 * the button is clicked, from the environment stored in the application preferences.
 */
package com.solnofen.fxtrade

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import unnamed.DocumentShareHelper
import unnamed.FragmentExecutionReportBinding
import unnamed.NavigationListener
import unnamed.EnvironmentResolver

class ExecutionReportFragment : Fragment() {

    /**
     * Set only when the host context implements NavigationListener, so with any other host the
     * back button does nothing.
     */
    private var listener: NavigationListener? = null
    /**
     * Non-null only from inflate in onCreateView until onDestroyView; the !! calls in
     * setupClickListeners depend on it being called after inflate.
     */
    private var binding: FragmentExecutionReportBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself.
        binding = FragmentExecutionReportBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        setupClickListeners()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references once the view is gone, since the fragment object can outlive
        // its view.
        binding = null
    }

    private fun setupClickListeners() {
        binding!!.backButton.setOnClickListener {
            listener?.onBackPressed()
        }

        // The address is resolved on each click, so a changed environment preference applies
        // without recreating the fragment.
        binding!!.openReportButton.setOnClickListener {
            val context = requireContext()
            DocumentShareHelper.openUrl(context, getExecutionReportUrl())
        }
    }

    fun getExecutionReportUrl(): String {
        val preferences = MainApplication.instance.prefs
        val environment = EnvironmentResolver.getEnvironment(preferences)
        // Only the exact string "PRODUCTION" selects the production address; any other value the
        // resolver returns falls back to the staging address.
        return when (environment) {
            "PRODUCTION" -> "https://hub.example/documents/execution-report"
            else -> "https://hub.staging.example/documents/execution-report"
        }
    }

    companion object {
        fun newInstance(): ExecutionReportFragment {
            return ExecutionReportFragment()
        }
    }
}
