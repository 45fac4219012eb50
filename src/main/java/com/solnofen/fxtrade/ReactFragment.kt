/*
 * Hosts a React Native component inside a bottom-sheet dialog fragment, or inside an inflated
 * layout when it isn't shown as a dialog, and keeps the component's props in step with the active
 * account and the bottom padding. Arguments set by the Builder are read in onCreate. onViewCreated
 * finds the root view by tag and starts the app once the instance manager's context is ready.
 * Later changes to the account or padding rebuild the prop Bundle and push it into the running
 * root view. onDestroyView removes the pending retry and the context listener and unmounts, so a
 * recreated view can start the app again.
 */
package com.solnofen.fxtrade

import android.annotation.TargetApi
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnofen.fxtrade.lib.BackPressHandler
import com.solnofen.fxtrade.lib.BackPressedBehavior
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.ui.CustomToolbar
import unnamed.ActiveStateListener
import unnamed.BackStackFragment
import unnamed.DisplayUtils
import unnamed.KeyHandler
import unnamed.KeyHandlers
import unnamed.Logger
import unnamed.PermissionResultListener
import unnamed.PositionListener
import unnamed.ThemeColors

open class ReactFragment : BottomSheetDialogFragment(), BackPressHandler, BackStackFragment, CustomToolbar.NavigationListener, PositionListener, ActiveStateListener {
    /**
     * Collects the component name, optional launch options and toolbar title, then builds a
     * fragment whose arguments carry all three; the title defaults to empty, which hides the
     * toolbar in onResume.
     */
    class Builder {
        private val componentName: String
        private var launchOptions: Bundle? = null
        private var title: String = ""

        constructor(componentName: String) {
            this.componentName = componentName
        }

        fun setLaunchOptions(launchOptions: Bundle?): Builder {
            this.launchOptions = launchOptions
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun build(): ReactFragment {
            return Companion.instantiate(componentName, launchOptions, title)
        }
    }

    /**
     * Set from the arguments in onCreate, which throws if it is missing, so the non-null
     * assertions in later callbacks rely on onCreate having run.
     */
    var componentName: String? = null
        private set
    private var launchOptions: Bundle? = null
    private var keyHandler: KeyHandler? = null
    private var permissionListener: PermissionResultListener? = null
    private var contextListener: ReactInstanceManager.ReactInstanceEventListener? = null
    /**
     * Guards against starting the React app twice when both the retry loop and the context
     * listener fire; it is reset only in onDestroyView.
     */
    private var rootAttached = false
    /**
     * Holds the runnable that is currently posted, so detachFromManager can remove it from the
     * view's queue.
     */
    private var pendingRunnable: Runnable? = null
    /**
     * These sheet settings are applied to the dialog's BottomSheetBehavior in onResume, and only
     * in dialog mode.
     */
    private var sheetState = BottomSheetBehavior.STATE_HALF_EXPANDED
    private var draggable = true
    private var hideable = true
    /**
     * A value in dp; putBottomPadding converts it to pixels when it writes the props.
     */
    private var bottomPadding = 0
    lateinit var toolbarTitle: String
    val impl: BackPressedBehavior by lazy { BackPressedBehavior.forFragment(this) }

    override fun onAccountChanged(account: FxAccount) {
        Logger.info("Account changed to: $account")
        val id: String = account.accountId()
        // Rebuilds props around the new account and sends them to the running app; if no root view
        // is found, updateAppProperties does nothing.
        updateAppProperties(buildPropsForAccount(id))
    }

    override fun onNavigate() {
        // Toolbar navigation is routed through the activity's back handling, which can end up in
        // onBackPressedFragment.
        requireActivity().onBackPressed()
    }

    override fun onPositionChanged(requestedPadding: Int) {
        bottomPadding = requestedPadding
        // Stores the new padding before rebuilding, because buildProps reads it back through
        // requestedBottomPadding.
        updateAppProperties(buildProps())
    }

    /**
     * Open so subclasses can supply their own padding; putBottomPadding and onResume both read it
     * through this method.
     */
    open fun requestedBottomPadding(): Int = bottomPadding

    /**
     * Requires the fragment to be attached to an activity whose application implements
     * ReactApplication; otherwise requireActivity or the cast throws.
     */
    val reactHost: ReactNativeHost
        get() {
            val application = requireActivity().application as ReactApplication
            return application.reactNativeHost
        }
    val reactRootView: ReactRootView?
        get() {
            val v = view
            if(v != null){
                // Dialog mode creates the root view with this tag in onCreateView; otherwise the
                // inflated layout is searched for a view with the same tag, and null means
                // onViewCreated stops.
                return v.findViewWithTag<ReactRootView>("ReactRootView")
            }
            return null
        }

    /**
     * Both steps are needed before the app starts or the view goes away: a leftover posted
     * runnable or a registered listener could otherwise try to start the app on a dead or
     * already-started root view.
     */
    private fun detachFromManager(manager: ReactInstanceManager, view: View?) {
        pendingRunnable?.let {
            view?.removeCallbacks(it)
        }
        pendingRunnable = null
        contextListener?.let {
            manager.removeReactInstanceEventListener(it)
            contextListener = null
        }
    }

    fun addDefaultAccountId(args: Bundle) {
        if (args.containsKey(KEY_ACCOUNT_ID)) {
            // If 'accountID' is explicitly passed in launch
            // options, don't override.
            return
        }
        val account = MainApplication.instance.activeAccount
        if (account != null) {
            args.putString(KEY_ACCOUNT_ID, account.accountId())
        } else {
            // The key is written even when there is no active account, so after this call the
            // Bundle always contains the account key.
            args.putString(KEY_ACCOUNT_ID, null)
        }
    }

    fun putAccountId(args: Bundle, accountId: String) {
        val account = MainApplication.instance.activeAccount
        if (account != null) {
            args.putString(KEY_ACCOUNT_ID, account.accountId())
        } else {
            args.putString(KEY_ACCOUNT_ID, null)
        }
    }

    fun putBottomPadding(args: Bundle) {
        // With no context, the padding entry is left out.
        val ctx = context ?: return
        val amount = DisplayUtils.dpToPx(ctx, requestedBottomPadding().toFloat())
        args.putInt(KEY_BOTTOM_PADDING, amount)
    }

    // Retries once per frame until the React context is ready, then starts the app a single time.
    private fun loadReactApp(reactContentView: ReactRootView, yeet: ReactInstanceManager, ropnisin: View) {
        // The variables yeet and ropnisin are the instance manager and the host view; the loop
        // posts itself back to the view's queue.
        val loop: Runnable
        var attempts = 0
        val size = 180
        val listener: ReactInstanceManager.ReactInstanceEventListener
        loop = object : Runnable {
            override fun run() {
                pendingRunnable = null
                // Stops quietly once the fragment is detached or the app has already started.
                if (!isAdded || rootAttached) {
                    return
                }
                val ctx = yeet.currentReactContext
                // Starts right away when the manager has no current context or its context already
                // has an active catalyst instance; only a context without an active instance leads
                // to a retry.
                if (ctx == null || ctx.hasActiveCatalystInstance()) {
                    detachFromManager(yeet, ropnisin)
                    rootAttached = true
                    val launchOptions = buildProps()
                    reactContentView.startReactApplication(yeet, componentName, launchOptions)
                    return
                }
                // With size 180, attempts counts 0 to 179, giving 180 re-posts; if the 181st run
                // still finds the context not ready, it logs and stops, leaving the listener below
                // to restart the loop.
                if (attempts++ < size) {
                    pendingRunnable = this
                    ropnisin.post(this)
                } else {
                    Logger.warn("React context not ready after %d frames for %s; still waiting on onReactContextInitialized", size, this@ReactFragment.componentName)
                }
            }
        }
        pendingRunnable = loop
        listener = object : ReactInstanceManager.ReactInstanceEventListener {
            override fun onReactContextInitialized(context: ReactContext) {
                // The same rootAttached check keeps this late callback from starting a second copy
                // after the loop has already run.
                if (isAdded && !rootAttached) {
                    pendingRunnable = loop
                    ropnisin.post(loop)
                }
            }
        }
        contextListener = listener
        yeet.addReactInstanceEventListener(listener)
        // The first attempt runs at once, on the caller's thread, before any frame passes.
        loop.run()
    }

    fun updateAppProperties(props: Bundle) {
        // Props are dropped if no root view exists yet; the first props come from buildProps
        // inside loadReactApp instead.
        val contentView = reactRootView ?: return
        contentView.setAppProperties(props)
    }

    fun buildProps(): Bundle {
        // This is the launchOptions Bundle itself, not a copy, so the writes below also change the
        // stored launch options.
        var props = launchOptions
        if (props == null) {
            props = Bundle()
        }
        val contentView = reactRootView
        // Once the app is running, its current app properties are reused as the base, so earlier
        // values stay and only padding and account are refreshed.
        if (contentView != null && contentView.reactInstanceManager != null && contentView.appProperties != null) {
            props = contentView.appProperties!!
        } else {
            Logger.info("Could not find root view! :-O")
        }
        // Padding goes in first, then the account id, which is kept if the launch options already
        // had one.
        putBottomPadding(props)
        addDefaultAccountId(props)
        return props
    }

    fun buildPropsForAccount(accountId: String): Bundle {
        var props = launchOptions
        if (props == null) {
            props = Bundle()
        }
        val contentView = reactRootView
        if (contentView != null && contentView.reactInstanceManager != null && contentView.appProperties != null) {
            props = contentView.appProperties!!
        } else {
            Logger.info("Could not find root view! :-O")
        }
        putBottomPadding(props)
        putAccountId(props, accountId)
        return props
    }

    override fun onAttach(context: Context) {
        impl.onAttach()
        super.onAttach(context)
    }

    override fun onBackPressedFragment(): Boolean {
        val isTablet = resources.getBoolean(R.bool.is_tablet)
        // On tablets the SupportCode screen is replaced by the settings screen in the shared
        // container; on phones it is removed and the back stack popped.
        if (isTablet && componentName!!.contains("SupportCode")) {
            val fragmentTransaction = (fragmentManager)?.beginTransaction()
            fragmentTransaction?.replace(R.id.fragment_container, SettingsFragment(), SettingsFragment::class.java.simpleName)
            fragmentTransaction?.commit()
            return true
        }
        if(componentName!!.contains("SupportCode")){
            val fragmentTransaction = (fragmentManager)?.beginTransaction()
            fragmentTransaction?.remove(this)
            fragmentTransaction?.commit()
            fragmentManager?.popBackStack()
            return true
        }else{
            // For every other component the host must be an ImageViewActivity; any other host
            // makes this cast throw.
            val imageActivity = activity as ImageViewActivity
            imageActivity.superBackPressed()
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.info("ReactFragment $componentName $this onCreate...")
        super.onCreate(savedInstanceState)
        // Both values come from the arguments written by instantiate, so requireArguments fails
        // for a fragment not made through the Builder.
        componentName = requireArguments().getString(ARG_COMPONENT_NAME)
        launchOptions = requireArguments().getBundle(ARG_LAUNCH_OPTIONS)
        if (componentName == null) {
            throw IllegalStateException("Cannot loadApp if component name is null")
        }
        keyHandler = KeyHandler()
        // Missing titles default to empty, which the pause and resume code treat as "no toolbar".
        toolbarTitle = requireArguments().getString(ARG_TOOL_BAR_TITLE, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Dialog mode builds the root view directly and tags it so the reactRootView lookup finds
        // it.
        if (showsDialog) {
            val view = ReactRootView(context)
            view.tag = "ReactRootView"
            return view

        } else {
            return inflater.inflate(R.layout.main_container, container, false)
        }
    }

    override fun onDestroyView() {
        Logger.info("ReactFragment $componentName destroying...")

        val manager = reactHost.reactInstanceManager
        // Detaches before the view is released, so no retry runs against a destroyed view;
        // clearing rootAttached lets a new view start the app again.
        detachFromManager(manager, view)
        rootAttached = false
        super.onDestroyView()
        val contentView = reactRootView ?: return
        contentView.unmountReactApplication()
    }

    override fun onDetach() {
        impl.onDetach()
        super.onDetach()
    }

    override fun onPause() {
        Logger.info("ReactFragment $componentName $this onPause...")
        super.onPause()
        if (toolbarTitle.length > 0){
            // Undoes onResume hiding the account info view whenever a toolbar title was shown.
            activity?.findViewById<AccountInfoView>(R.id.account_info_view)?.visibility= View.VISIBLE
        }
        // Pairs with the listener added in onResume, so account changes reach the fragment only
        // while it is resumed.
        MainApplication.instance.removeAccountListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionListener != null) {
            // The listener is kept when it returns false, so a later result with another request
            // code can still reach it.
            if (permissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                permissionListener = null
            }
        }
    }

    override fun onResume() {
        Logger.info("ReactFragment $componentName $this onResume...")
        super.onResume()

        view?.findViewById<CustomToolbar>(R.id.custom_toolbar)?.also {
            if (toolbarTitle.length > 0) {
                // Only the phone activity hides its account info view while the toolbar is shown
                // here.
                if (activity is PhoneImageViewActivity){
                    activity?.findViewById<AccountInfoView>(R.id.account_info_view)?.visibility = View.GONE
                }
                it.visibility = View.VISIBLE
                it.setTitle(toolbarTitle)
                it.listener = this
            } else {
                it.listener = null
                it.visibility = View.GONE
            }
        }

        if (reactHost.hasInstance()) {
            // Passes the activity as the back-button handler; the cast requires the host to
            // implement DefaultHardwareBackBtnHandler.
            reactHost.reactInstanceManager.onHostResume(
                activity, activity as DefaultHardwareBackBtnHandler?
            )
        }

        if (showsDialog) {
            (dialog as? BottomSheetDialog)?.also {
                if (resources.getBoolean(R.bool.is_tablet)) {
                    it.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                val behavior = it.behavior
                behavior.state = sheetState
                behavior.isDraggable = draggable
                behavior.isHideable = hideable
            }
        }
        // addDefaultAccountId always writes the account key, so this registers the listener on
        // each resume while the root view is found or a context is available.
        if (buildProps().containsKey(KEY_ACCOUNT_ID)) {
            MainApplication.instance.addAccountListener(this)
        }
        if (requestedBottomPadding() == 0) {
            // getDimension returns pixels, so dividing by density gives dp: a 800 px dimension at
            // density 2.0 becomes 400, which putBottomPadding turns back into pixels.
            val maxHeight = (resources.getDimension(R.dimen.sheet_max_height) / resources.displayMetrics.density).toInt()
            onPositionChanged(maxHeight)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger.info("ReactFragment $componentName $this onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        val reactContentView = reactRootView
        if (reactContentView == null) {
            Logger.info("!!! COULD NOT FIND react root view, cannot proceed !!!")
            return
        }

        // The background is set from the theme before the app starts, so it shows while the React
        // context loads.
        reactContentView.setBackgroundColor(ThemeColors.resolveColor(requireContext(), R.attr.fx_content_bg_color))

        val manager = reactHost.reactInstanceManager

        loadReactApp(reactContentView, manager, view)
    }

    @TargetApi(23)
    override fun requestPermissionsWithListener(permissions: Array<String>, requestCode: Int, resultListener: PermissionResultListener) {
        // Only one listener is kept; a second request replaces the first before its result
        // arrives.
        permissionListener = resultListener
        requestPermissions(permissions, requestCode)
    }

    override fun setActive(isActive: Boolean) {}
    override val backStackTag: String
        get() = javaClass.simpleName

    fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        // Key handling only happens with developer support on and a manager already created;
        // otherwise it returns false.
        if (reactHost.useDeveloperSupport && reactHost.hasInstance()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                reactHost.reactInstanceManager.showDevOptionsDialog()
                handled = true
            }
            val handler = KeyHandlers.resolve(keyHandler)
            // A reload key reloads the JS bundle; this needs a focused view in the activity, or
            // the non-null assertion throws.
            if (handler.handleKey(keyCode, requireActivity().currentFocus!!)) {
                reactHost.reactInstanceManager.devSupportManager.handleReloadJS()
                handled = true
            }
        }
        return handled
    }

    companion object {
        private const val ARG_COMPONENT_NAME = "arg_component_name"
        private const val ARG_LAUNCH_OPTIONS = "arg_launch_options"
        private const val ARG_TOOL_BAR_TITLE = "ARG_TOOL_BAR_TITLE"
        private const val KEY_ACCOUNT_ID = "accountID"
        private const val KEY_BOTTOM_PADDING = "bottomPadding"

        /**
         * Null launch options are stored as given; buildProps then starts from an empty Bundle.
         */
        private fun instantiate(component: String?, props: Bundle?, toolbarTitle: String): ReactFragment {
            val fragment = ReactFragment()
            val args = Bundle()
            args.putBundle(ReactFragment.Companion.ARG_LAUNCH_OPTIONS, props)
            args.putString(ReactFragment.Companion.ARG_COMPONENT_NAME, component)
            args.putString(ReactFragment.Companion.ARG_TOOL_BAR_TITLE, toolbarTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
