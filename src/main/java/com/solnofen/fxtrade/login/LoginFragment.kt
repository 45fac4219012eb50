/*
 * Fragment showing a login form whose two buttons hand off to the host through
 * UriSelectionListener. The register button builds a registration URL asynchronously and passes
 * the result to onSourceSelected. The login button swaps the form for a progress view and calls
 * onDismiss, and the host can later call showForm to bring the form back.
 */
package com.solnofen.fxtrade.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import unnamed.FragmentLoginBinding
import unnamed.UriSelectionListener

/**
 * A simple Fragment subclass.
 * Use the [LoginFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
@AndroidEntryPoint
class LoginFragment : Hilt_LoginFragment() {

    @Inject
    lateinit var buildRegistrationUrlUseCase: BuildRegistrationUrlUseCase

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentLoginBinding? = null

    var listener: UriSelectionListener? = null
        private set

    private val binding: FragmentLoginBinding
        get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener leaves it null, so button clicks still
        // toggle the views but notify no one.
        if (context is UriSelectionListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentLoginBinding.inflate(inflater, container, false)
        val root = binding.root

        setListeners()

        // Each newly created view starts on the form rather than the progress view.
        binding.progressView.visibility = GONE
        binding.formContainer.visibility = VISIBLE

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setListeners() {
        binding.registerButton.setOnClickListener {
            buildRegistrationUrlUseCase { result ->
                listener?.onSourceSelected(result)
            }
        }

        binding.loginButton.setOnClickListener {
            // Switch views
            binding.progressView.visibility = VISIBLE
            binding.formContainer.visibility = GONE

            listener?.onDismiss()
        }
    }

    /**
     * Reverses the login button's toggle; it must run while the view exists, because binding
     * throws after onDestroyView.
     */
    fun showForm() {
        binding.progressView.visibility = GONE
        binding.formContainer.visibility = VISIBLE
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LoginFragment.
         */
        fun newInstance() = LoginFragment()
    }

}
