/*
 * Holds the login layout's root frame, form container, progress bar and two buttons; inflate
 * builds the root and bind looks each child up by id.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.solnofen.fxtrade.R

/** View binding of layout fragment_login. */
class FragmentLoginBinding private constructor(
    val root: FrameLayout,
    val formContainer: LinearLayout,
    val progressView: ProgressBar,
    val loginButton: Button,
    val registerButton: Button,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginBinding {
            val root = inflater.inflate(R.layout.fragment_login, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A root that is not a FrameLayout fails the cast, and a missing id fails its !! with a
         * NullPointerException, so a layout change shows up here at once.
         */
        @JvmStatic
        fun bind(root: View): FragmentLoginBinding = FragmentLoginBinding(
            root as FrameLayout,
            root.findViewById<LinearLayout>(R.id.form_container)!!,
            root.findViewById<ProgressBar>(R.id.progress_view)!!,
            root.findViewById<Button>(R.id.login_button)!!,
            root.findViewById<Button>(R.id.register_button)!!,
        )
    }
}
