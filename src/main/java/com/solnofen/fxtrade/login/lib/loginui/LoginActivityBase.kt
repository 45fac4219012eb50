/*
 * Shared base for login screens. It shows message and confirm dialogs chosen by the codes in the
 * companion object, and a risk-warning bottom sheet. A dialog requested while the activity is not
 * resumed is parked in pendingDialog and pendingTag, and onResume shows it. onCreate turns a
 * server-problem or OTP-timeout extra on the launching intent into the matching dialog. At that
 * point the dialog is always deferred, because resumed is still false.
 */
package com.solnofen.fxtrade.login.lib.loginui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solnofen.fxtrade.login.R
import com.solnofen.fxtrade.login.lib.backend.NetworkStateBroadcastReceiver
import com.solnofen.fxtrade.login.lib.common.NetworkSensitiveActivity

import unnamed.ConfirmDialogFragment
import unnamed.MessageDialogFragment

abstract class LoginActivityBase : NetworkSensitiveActivity() {

    /**
     * True only between onResume and onPause. It decides whether showDialogFragment shows a dialog
     * now or defers it.
     */
    var resumed = false
    /**
     * Holds a single deferred dialog. A second request made before resume replaces the first, so
     * only the last one is shown.
     */
    var pendingDialog: DialogFragment? = null
    var pendingTag: String? = null

    fun startLoginFlow() {
        loginApplication.onActivityReadyForMain(this)
    }

    /**
     * message is used only for LOGIN_ERROR; when it is null, the generic login-problem string is
     * shown instead.
     */
    fun showDialogFragment(messageNumber: Int, message: String? = null) {
        val (dialog, tag) = when (messageNumber) {
            SERVER_ERROR -> {
                Pair(
                    MessageDialogFragment.newInstance(
                        getString(R.string.solnofen_server_problem),
                        getString(R.string.app_lost_its_connection)
                    ),
                    "SERVER_PROBLEM")
            }
            OTP_TIMEOUT -> {
                Pair(
                    MessageDialogFragment.newInstance(
                        getString(R.string.otp_session_expire),
                        getString(R.string.otp_session_expire_message)
                    ),
                    "TIMEOUT_PROBLEM")
            }
            LOGIN_ERROR -> {
                Pair(
                    MessageDialogFragment.newInstance(
                        getString(R.string.login_error),
                        message
                            ?: getString(R.string.there_was_a_problem_with_login)
                    ),
                    "LOGIN_ERROR")
            }
            // The body is the invalid-email text and the maximum-attempts text, separated by a
            // blank line.
            INVALID_LOGIN -> {
                Pair(
                    MessageDialogFragment.newInstance(
                        getString(R.string.login_error),
                        """${getString(R.string.invalid_email_msg)}

${getString(R.string.maximumLoginAttempts)}""".trimIndent()
                    ),
                    "INVALID_LOGIN")

            }
            // The flag, address string and button label are passed straight to
            // ConfirmDialogFragment, which decides what they do.
            UPDATE_USER_AGREEMENT -> {
                Pair(
                    ConfirmDialogFragment.newInstance(
                        getString(R.string.update_user_agreement_title),
                        getString(R.string.update_user_agreement_body),
                        true,
                        "https://www.broker.example/account/",
                        R.string.continue_string
                    ),
                    "UPDATE_USER_AGREEMENT"
                )
            }
            else -> {
                // An unknown code yields no dialog, so the call does nothing. For example,
                // showDialogFragment(0) shows nothing and leaves the pending fields as they were.
                Pair(null, null)
            }
        }
        dialog ?.apply { // We need to wait for onResume when showing a DialogFragment
            if (resumed) {
                dialog.show(supportFragmentManager, tag)
            } else { // Delay showing
                pendingDialog = dialog
                pendingTag = tag
            }
        }
    }

    /**
     * Inflates the warning layout without a parent and fills in the notice message. It then wires
     * the listener to the i_understand view and shows the layout in a bottom sheet.
     */
    fun showRiskWarningSheet(
        onClickListener: View.OnClickListener
    ) {

        val view = LayoutInflater.from(this).inflate(
            R.layout.oau_user_risk_warning_sheet, null)

        showWarningMessage(view.findViewById<TextView>(R.id.warning_message)!!)

        // The cast throws if the i_understand view is not a LinearLayout.
        view.findViewById<View>(R.id.i_understand).apply {
            (this as LinearLayout).setOnClickListener(onClickListener)
        }

        BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme).apply {
            // Runs once the dialog is showing, so design_bottom_sheet is looked up inside the
            // dialog that is actually on screen.
            setOnShowListener {
                val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
                if (this@LoginActivityBase.resources.getBoolean(R.bool.is_tablet)) {
                    this@LoginActivityBase.resources.let { resources ->
                        val margin = resources.getDimensionPixelSize(R.dimen.oau_risk_warning_margin)
                        // On tablets the width is maximum_login_width plus the margin on both
                        // sides. For example, 600px and a 16px margin give 632px at full height.
                        val layoutWidth = resources.getDimensionPixelSize(R.dimen.maximum_login_width) +
                            margin * 2
                        window!!.setLayout(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                }
                bottomSheet?.let {
                    // Opens the sheet fully expanded instead of in its default state.
                    BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            // Tapping outside the sheet does not dismiss it.
            setCanceledOnTouchOutside(false)
            setContentView(view)
            show()
        }
    }

    /**
     * When noticeMessage is null, the TextView is left untouched and keeps its layout visibility.
     * The return only ends the method early.
     */
    fun showWarningMessage(messageContainer: TextView) {
        loginApplication
            .noticeMessage
            ?.also {
                messageContainer.visibility = View.VISIBLE
                messageContainer.text = it
                return
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.apply {
            // The server-problem extra takes precedence when both extras are present.
            when {
                hasExtra(NetworkStateBroadcastReceiver.serverProblemAction) -> {
                    showDialogFragment(SERVER_ERROR)
                }
                hasExtra(NetworkStateBroadcastReceiver.otpTimeoutAction) -> {
                    showDialogFragment(OTP_TIMEOUT)
                }
            }
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onPause() {
        super.onPause()
        // Cleared so that dialogs requested after this point are deferred until the next onResume.
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Shows the parked dialog and clears it, so it appears only once.
        pendingDialog?.also { dialog ->
            dialog.show(supportFragmentManager, pendingTag)
            pendingDialog = null
            pendingTag = null
        }
    }

    /**
     * The codes accepted by showDialogFragment; any other value shows nothing.
     */
    companion object {
        const val SERVER_ERROR = 1
        const val OTP_TIMEOUT = 2
        const val LOGIN_ERROR = 3
        const val INVALID_LOGIN = 4
        const val UPDATE_USER_AGREEMENT = 5
    }
}
