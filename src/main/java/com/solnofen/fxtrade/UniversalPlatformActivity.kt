/*
 * Hosts a single React Native screen and connects it to native account, funding, card-reading and
 * input-field services. onCreate picks a light or dark theme, adds the React fragment and builds
 * the floating field controller; every onResume then pushes identity, preferences, environment and
 * the selected account into ReduxStore and runs navigation. Deposit, transfer and withdrawal
 * requests go either to a React fragment or to NativeFundingFlow, chosen by feature flags,
 * division and live status. Funding fragments added here share the DepositFragment tag and the
 * FUNDING_STACK back-stack name, which back presses and closeFlow rely on.
 */
package com.solnofen.fxtrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solnofen.appupdate.AppUpdateViewModel
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.account.AccountSwitcherSelectionUseCase
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.charts.VersionInfoViewModel
import com.solnofen.fxtrade.gcm.TradingPushNotificationsRepository
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout
import com.solnofen.fxtrade.navigation.Navigator
import com.solnofen.fxtrade.payment.DepositFragment
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.setSelectedAccount
import com.solnofen.fxtrade.reactnative.userSetEnvironment
import com.solnofen.fxtrade.reactnative.userSetPreferences
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.tracker.LifeCycleUPTracker
import com.solnofen.fxtrade.ui.FloatingViewBoundsSurface
import javax.inject.Inject
import unnamed.AccountListener
import unnamed.AccountSummary
import unnamed.ActivityCallbacks
import unnamed.Analytics
import unnamed.CardReaderHost
import unnamed.CardReadingManager
import unnamed.CardResultSender
import unnamed.ContextColors
import unnamed.FeatureFlagManager
import unnamed.FeatureFlagsInitializer
import unnamed.FieldBoundsDelegate
import unnamed.FieldModeDelegate
import unnamed.FloatingFieldController
import unnamed.FloatingFieldHost
import unnamed.FundingHost
import unnamed.NativeFundingFlow
import unnamed.Platform
import unnamed.PreferencesHost
import unnamed.PushNotificationsPermissionHandler
import unnamed.ThemeHelper
import unnamed.UserIdentitySync
import unnamed.toFundingAccountInfo

class UniversalPlatformActivity : Hilt_UniversalPlatformActivity(),
    FundingHost,
    FloatingFieldHost,
    AccountListener,
    CardReaderHost,
    PreferencesHost,
    ActivityCallbacks {

    /**
     * Created lazily by the viewModels delegate; onCreate reads it once so it exists before any
     * later use.
     */
    val versionInfoViewModel: VersionInfoViewModel by viewModels()

    private val appUpdateViewModel: AppUpdateViewModel by viewModels()

    @Inject lateinit var cardReadingManager: CardReadingManager
    @Inject lateinit var pushNotificationsPermissionHandler: PushNotificationsPermissionHandler
    @Inject lateinit var userViewModel: UserViewModel
    @Inject lateinit var featureFlagManager: FeatureFlagManager
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var tradingPushNotificationsRepository: TradingPushNotificationsRepository
    @Inject lateinit var authenticationViewModel: AuthenticationViewModel
    @Inject lateinit var accountSwitcherSelectionUseCase: AccountSwitcherSelectionUseCase
    /**
     * Assigned only in showAddFundsFlow's native deposit branch, so reading it before that branch
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var fundingAccountInfo: FundingAccountInfo


    /**
     * Built in setupFieldContainer; attachFieldContainerNow dereferences it with !!, so a field
     * can only be attached after onCreate has run.
     */
    private var fieldController: FloatingFieldController? = null
    private var boundsSurface: FloatingViewBoundsSurface? = null

    override fun dismissFloatingField() {
        fieldController?.hide()
    }

    override fun onFloatingFieldShown() {
    }

    override fun attachFloatingField(parent: Fragment, fieldContainer: TrackedFieldLayout, boundsDelegate: FieldBoundsDelegate) {
        // Passes no mode delegate, so the field is shown with a null FieldModeDelegate.
        attachFieldContainerWithBounds(parent, fieldContainer, boundsDelegate, null)
    }

    override fun detachCardReader(activity: Activity) {
        cardReadingManager.detachCardReader(activity)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards every permission result, whatever the request code, and the handler decides
        // which one is its own.
        pushNotificationsPermissionHandler.onPermissionResult(requestCode, grantResults)
    }

    override fun attachCardReader(activity: Activity) {
        cardReadingManager.attachCardReader(activity)
    }

    override fun onFloatingFieldHidden() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes CardResultSender::send as the callback the card reading manager calls when it has
        // a result.
        cardReadingManager.handleActivityResult(
            this,
            CardResultSender::send,
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackPressed() {
        // Any open funding fragment, React or native deposit, carries the DepositFragment tag, so
        // back pops the top back-stack entry instead of leaving the activity.
        if (supportFragmentManager.findFragmentByTag(DepositFragment.TAG) != null) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is not restored.
        super.onCreate(null)
        // Reading the property forces the lazy view model to be created at this point.
        versionInfoViewModel

        // Runs before fundingManager.initDropIn further down, which uses the manager this sets up.
        MainApplication.instance.initFundingManager()

        val isDarkTheme = ThemeHelper.isDarkTheme(this)

        // The theme has to be set before setContentView so the inflated layout uses its
        // attributes.
        setTheme(
            if (isDarkTheme) R.style.Universal_Platform_Dark else R.style.Universal_Platform_Light
        )
        setContentView(R.layout.activity_universal_platform)
        updateSystemBarColors()

        val reactFragment =
            ReactFragment.Builder("UniversalPlatform")
                .build()

        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // Because saved state is dropped, the React fragment is added fresh on every creation,
        // under the tag "UniversalPlatform".
        ft.add(R.id.uniContainerViewFragment, reactFragment, "UniversalPlatform")
        ft.commit()

        // Must follow setContentView, since it looks up the floating container view in the
        // inflated layout.
        setupFieldContainer()

        MainApplication.instance.adjustManager.trackSignInEvent()
        lifecycle.addObserver(LifeCycleUPTracker(this))
        // The card reading manager is a lifecycle observer, so it follows this activity's start
        // and stop events from here on.
        lifecycle.addObserver(cardReadingManager)
        MainApplication.instance.fundingManager.initDropIn(this)

        pushNotificationsPermissionHandler.requestPermissionIfNeeded(this)

        appUpdateViewModel.update(this) {}
    }

    override fun onResume() {
        super.onResume()
        // Preferences, environment and feature flags are refreshed before the account is selected
        // and navigation runs.
        initializeSessionState()
        // Requires an active account; if getActiveAccount returns null, the !! throws a
        // NullPointerException.
        ReduxStore.setSelectedAccount(userViewModel.getActiveAccount()!!)
        navigator.navigate(this)
        tradingPushNotificationsRepository.subscribeDevice(this)
        authenticationViewModel.updateToken(false, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        navigator.navigate(this)
    }

    override fun refreshUserPreferences() {
        // Lets callers on any thread refresh preferences; on the UI thread, runOnUiThread runs the
        // block at once.
        runOnUiThread(Runnable {
            initReduxStoreFromName()
        })
    }

    private fun initReduxStoreFromName() {
        val name = ThemeHelper.getThemeName(this)
        // Keep only the part between the first and the last underscore
        val value = name.substring(name.indexOf("_") + 1, name.lastIndexOf("_"))
        ReduxStore.userSetPreferences(value)
        // Update system bar colors.
        updateSystemBarColors()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System bar colors are applied again each time the window regains focus.
        if (hasFocus) {
            updateSystemBarColors()
        }
    }

    fun updateSystemBarColors() {
        val darkMode = ThemeHelper.isDarkTheme(this)
        val isLight = !darkMode
        @Suppress("DEPRECATION")
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        @Suppress("DEPRECATION")
        val color =
            ContextColors.getColor(
                this,
                if (darkMode) R.color.android_dark_background else R.color.android_light_background
            )
        @Suppress("DEPRECATION")
        window.statusBarColor = color
        @Suppress("DEPRECATION")
        window.navigationBarColor = color

        // Applies the light or dark bar icons now, then again from a runnable posted to the decor
        // view, so that later call comes after anything else queued before it.
        setLightSystemBars(isLight)
        @Suppress("DEPRECATION")
        window.decorView.post {
            setLightSystemBars(isLight)
        }
    }

    private fun setLightSystemBars(isLight: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = isLight
        controller.isAppearanceLightNavigationBars = isLight
    }

    fun initializeSessionState() {
        // Identity is synced first, then preferences, then environment, then feature flags, and
        // all of this runs on every resume.
        UserIdentitySync(this).sync()

        refreshUserPreferences()

        val platform: Platform =
            MainApplication.instance.components.platforms.currentPlatform
        ReduxStore.userSetEnvironment(platform.environmentName, platform.environmentUrl)

        FeatureFlagsInitializer(this, featureFlagManager).initialize()
    }

    fun resetAppState() {
        MainApplication.instance.logout()
    }

    fun setupFieldContainer() {
        fieldController =
            FloatingFieldController(this, 2131558543, R.style.FieldWindowHostTheme)
        boundsSurface =
            findViewById<View>(R.id.uniContainerViewFloatingContainer) as FloatingViewBoundsSurface
        fieldController?.let { controller ->
            boundsSurface?.let { surface ->
                controller.setBoundsSurface(surface)
            }
        }
    }

    override fun openDeposit(account: AccountSummary) {
        // A feature flag decides between the React "Deposit" screen and the native deposit flow.
        if (featureFlagManager.isEnabled("showRNFundingFrontend")) {
            openReactFundingFragment(account, "Deposit")
        } else {
            NativeFundingFlow.showDeposit(supportFragmentManager, account.division, account.isLive, account.accountId)
        }
    }

    override fun createDepositFragment(accountInfo: FundingAccountInfo): DepositFragment =
        MainApplication.instance.createDepositFragment(accountInfo)

    override fun onNextPressed() {}

    override fun onBackNavigated() {}

    override fun closeFlow() {
        // Pops back to and including an entry named FUNDING_STACK, which every funding fragment
        // added here uses.
        supportFragmentManager.popBackStack("FUNDING_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun showAddFundsFlow(account: AccountSummary) {
        // Tracked on every call, before it is known which deposit path will be taken.
        Analytics.getInstance().track(
            "Tapped Add Funds",
            mapOf(
                "Account Number" to account.accountId,
                "Source" to "Account List",
            ),
        )

        // Only live accounts whose account type the funding policy enables get the native deposit
        // fragment; for example, a demo account goes to openDeposit instead.
        if (account.isLive && MainApplication.instance.fundingPolicy.isNativeDepositEnabled(account.accountType, account.isLive)) {
            fundingAccountInfo = account.toFundingAccountInfo()
            supportFragmentManager.beginTransaction()
                .add(2131363465, createDepositFragment(fundingAccountInfo), DepositFragment.TAG)
                .addToBackStack("FUNDING_STACK")
                .commit()
        } else {
            openDeposit(account)
        }
    }

    fun openReactFundingFragment(account: AccountSummary, component: String) {
        val args =
            Bundle().apply {
                putString("accountID", account.accountId)
                // The React screen gets the account ID and a fund type of "LIVE" or "DEMO", taken
                // from isLive.
                putString("fund", if (account.isLive) "LIVE" else "DEMO")
            }
        val fragment =
            ReactFragment.Builder(component)
                .setLaunchOptions(args)
                .build()
        supportFragmentManager.beginTransaction()
            .add(2131363465, fragment, DepositFragment.TAG)
            .addToBackStack("FUNDING_STACK")
            .commit()
    }

    // Only these divisions use the in-app add funds flow.
    fun isAddFundsSupported(account: AccountSummary): Boolean =
        when (account.division) {
            Division.OCAN, Division.OAU -> true
            else -> false
        }

    override fun onAccountUpdated(account: AccountSummary?) {
        // A null account is ignored; otherwise the add-funds routing runs.
        account?.let { openAddFunds(it) }
    }

    /** The React Native funding screen's card scan and gallery pick (its SHOW_CARD_SCAN/GALLERY actions). */
    fun showCardScan(activity: Activity) = cardReadingManager.startScanIfSupported(activity)

    fun showCardGallery(activity: Activity) = cardReadingManager.pickFromGallery(activity)

    /** The React Native add-funds action (NATIVE_ADD_ACCOUNT_FUNDS). */
    fun addAccountFunds(account: AccountSummary) = openAddFunds(account)

    fun openAddFunds(account: AccountSummary) {
        // For example, an OCAN live account whose native deposit is enabled gets the native
        // DepositFragment; an OCAN demo account falls through to openDeposit; an account from any
        // other division goes straight to openDeposit.
        if (isAddFundsSupported(account)) {
            showAddFundsFlow(account)
        } else {
            openDeposit(account)
        }
    }


    fun openTransferFunds(account: AccountSummary) {
        // Same flag-based choice as openDeposit, with its own flag and the React "Transfer"
        // component.
        if (featureFlagManager.isEnabled("showRNTransferFunds")) {
            openReactFundingFragment(account, "Transfer")
        } else {
            NativeFundingFlow.showTransfer(supportFragmentManager, account.division, account.isLive, account.accountId)
        }
    }

    fun openWithdrawFunds(account: AccountSummary) {
        // Same pattern again, with its own flag and the React "Withdrawal" component.
        if (featureFlagManager.isEnabled("showRNWithdrawFunds")) {
            openReactFundingFragment(account, "Withdrawal")
        } else {
            NativeFundingFlow.showWithdraw(supportFragmentManager, account.division, account.isLive, account.accountId)
        }
    }

    fun attachFieldContainer(
        parent: Fragment,
        fieldContainer: TrackedFieldLayout,
        modeDelegate: FieldModeDelegate?
    ) {
        // A width of zero means the container has not been laid out yet, so attaching waits for
        // the view's posted runnable, which runs after layout.
        if (fieldContainer.width == 0) {
            fieldContainer.post {
                attachFieldContainerNow(parent, fieldContainer, modeDelegate)
            }
        } else {
            attachFieldContainerNow(parent, fieldContainer, modeDelegate)
        }
    }

    open fun attachFieldContainerWithBounds(
        parent: Fragment,
        fieldContainer: TrackedFieldLayout,
        boundsDelegate: FieldBoundsDelegate,
        modeDelegate: FieldModeDelegate?
    ) {
        // The bounds delegate is set on the surface before the field is shown, so the show call
        // can already use it.
        boundsSurface?.let { surface -> surface.setBoundsDelegate(boundsDelegate) }
        attachFieldContainer(parent, fieldContainer, modeDelegate)
    }

    fun saveFundingAccountInfo(fundingAccountInfo: FundingAccountInfo) {
        MainApplication.instance.fundingManager.setFundingAccountInfo(fundingAccountInfo)
    }


    fun switchAccount(accountId: String) {
        // Choosing the account that is already active skips the switch and only sends it to
        // ReduxStore again.
        if (accountId == userViewModel.getActiveAccount()?.id) {
            ReduxStore.setSelectedAccount(userViewModel.getActiveAccount()!!)
            return
        }

        accountSwitcherSelectionUseCase.invokeWithoutAccountDetails(
            accountId,
            {
                // On success, the new account ID and live flag are stored before the app resets
                // for a fresh login.
                MainApplication.instance.setAccountId(it.id, it.isLive)
                MainApplication.instance.resetForLogin(this@UniversalPlatformActivity)
            },
            onFailure = {
                MainApplication.instance.resetForLogin(this@UniversalPlatformActivity)
            }
        )
    }

    private fun attachFieldContainerNow(
        parent: Fragment?,
        fieldContainer: TrackedFieldLayout,
        modeDelegate: FieldModeDelegate?
    ) {
        // Subclasses can block attachment through canAttachFieldContainer; a null parent skips
        // that check.
        if (parent != null && !canAttachFieldContainer(parent, fieldContainer)) {
            return
        }
        fieldController!!.show(fieldContainer, modeDelegate)
    }

    open fun canAttachFieldContainer(
        parent: Fragment,
        fieldContainer: TrackedFieldLayout
    ): Boolean = true

    fun dismissSsoMigrationPrompt() {
        // If the prompt fragment is found, it is removed without touching the back stack; if not,
        // the top back-stack entry is popped.
        supportFragmentManager.findFragmentByTag("SsoMigrationPromptFragment")?.let { fragment ->
            supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commit()
        } ?: supportFragmentManager.popBackStack()
    }

    fun addFragmentToFundingStack(
        fragment: Fragment,
        containerId: Int
    ) {
        // The caller picks the container, but the tag and stack name match the other funding
        // fragments, so back and closeFlow handle this fragment too.
        supportFragmentManager
            .beginTransaction()
            .add(containerId, fragment, DepositFragment.TAG)
            .addToBackStack("FUNDING_STACK")
            .commit()
    }

    companion object
}
