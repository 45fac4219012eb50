/*
 * Runs card funding through the Braintree Drop-in UI and the proprietary funding clients. On
 * construction it fetches deposit methods for the current and the alternate platform into two
 * maps, which hasCurrency, isFundable, isNativeDepositEnabled and getFundableAmount read.
 * initDropIn must run before startDeposit, because it creates the DropInClient that startDeposit
 * launches; Drop-in asks tokenProvider for its client token, which waits until getClientToken has
 * received one. A successful Drop-in hands the card nonce to a ConfirmDepositFragment placed in
 * the current activity, and pay then submits the deposit and shows the outcome in a
 * BraintreeResultDialogFragment.
 */
package com.solnofen.fxtrade.funding

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.VolleyError
import com.braintreepayments.api.ClientTokenProvider
import com.braintreepayments.api.DropInClient
import com.braintreepayments.api.DropInListener
import com.braintreepayments.api.DropInRequest
import com.braintreepayments.api.DropInResult
import com.braintreepayments.api.ThreeDSecureRequest
import com.braintreepayments.api.UserCanceledException
import com.solnofen.fxtrade.FundingAccountInfo
import com.solnofen.fxtrade.MainApplication
import com.solnofen.fxtrade.PhoneImageViewActivity
import com.solnofen.fxtrade.TabletImageViewActivity
import com.solnofen.fxtrade.UniversalPlatformActivity
import com.solnofen.fxtrade.core.model.R
import com.solnofen.fxtrade.payment.ConfirmDepositFragment
import com.solnofen.fxtrade.proprietary.ProprietaryClient
import com.solnofen.fxtrade.proprietary.ProprietaryClient.DepositMethod
import com.solnofen.fxtrade.sdk.Division
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.json.JSONException
import org.json.JSONObject
import unnamed.Analytics
import unnamed.TradeFacade.Callback
import unnamed.ErrorMessageResolver
import unnamed.FundingAccountMapper
import unnamed.Logger
import unnamed.Platform

class SolnofenFundingManager(private val userName: String) : FundingManagerBase(), DropInListener {
  /**
   * Set by initDropIn; calling startDeposit before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var dropInClient: DropInClient
  private var fundingAccount: FundingAccountInfo? = null
  /**
   * Weak so this manager does not keep the activity reachable; onDropInSuccess reads it to place
   * the confirmation fragment.
   */
  private var activityRef: WeakReference<FragmentActivity>? = null
  /**
   * Saved by startDeposit so onDropInSuccess passes the same amount to the confirmation screen.
   */
  private var depositAmount: String = ""
  private var clientToken: String = ""
  /**
   * A CountDownLatch cannot be reset: once opened by the first token response, later provider
   * calls no longer wait and hand over whatever clientToken holds at that moment.
   */
  private val tokenLatch: CountDownLatch = CountDownLatch(1)
  /**
   * Drop-in gets its token only after tokenLatch opens in requestClientToken. Until then a
   * background thread waits, and the token is then posted back to the calling thread. If
   * interrupted, it still hands over whatever clientToken holds.
   */
  private val tokenProvider: ClientTokenProvider = ClientTokenProvider { callback ->
    val handler = Handler()
    Thread {
      try {
        tokenLatch.await()
      } catch (e: InterruptedException) {
        Logger.error(e, "Waiting for braintree token interrupted")
      }
      handler.post { callback.onSuccess(clientToken) }
    }.start()
  }
  /**
   * Deposit methods keyed by currency code for the platform in use; inactiveCurrencies holds those
   * of the alternate platform. Both stay empty until the asynchronous callbacks in
   * cacheFundableCurrencies fill them.
   */
  private var activeCurrencies = mapOf<String, DepositMethod>()
  private var inactiveCurrencies = mapOf<String, DepositMethod>()

  init {
    // Fetches once per instance; lookups made before the callbacks arrive see empty maps, so they
    // report nothing fundable.
    cacheFundableCurrencies()
  }

  private fun getProprietaryClient(): ProprietaryClient = MainApplication.instance
      .proprietaryPrimary

  private fun formatCardType(typeLabel: String): String {
    var type = typeLabel

    // Example: "American Express" becomes "AMEX", while "Visa" just becomes "VISA".
    if (type == "American Express") {
      type = "AMEX"
    }

    return type.uppercase(Locale.getDefault())
  }

  private fun getCurrencies(isActive: Boolean): Map<String, DepositMethod> {
    return if (isActive) activeCurrencies else inactiveCurrencies
  }

  /**
   * Returns the info given to setFundingAccountInfo when present, otherwise builds it from the
   * active account and keeps it; the active account must be non-null here or !! throws.
   */
  fun getActiveFundingAccountInfo(): FundingAccountInfo {
    if (fundingAccount == null) {
      Logger.debug("getActiveFundingAccountInfo %s", "fundingAccount from Native")
      fundingAccount = FundingAccountMapper.toFundingAccountInfo(
          MainApplication.instance.activeAccount!!
      )
    }
    return fundingAccount!!
  }

  fun createCurrenciesCallback(
    onSuccess: (Map<String, DepositMethod>) -> Unit
  ): CurrenciesCallback = CurrenciesCallback(onSuccess)

  /**
   * Adapts a lambda to the facade Callback; errors are only logged, so the target map keeps the
   * empty value cacheFundableCurrencies gave it.
   */
  class CurrenciesCallback(private val onSuccessCallback: (Map<String, DepositMethod>) -> Unit) :
      Callback<Map<String, DepositMethod>> {
    override fun onSuccess(currencies: Map<String, DepositMethod>) {
      onSuccessCallback.invoke(currencies)
    }

    override fun onError(e: Exception) {
      Logger.error(e, "Unable to retrieve currencies to fund")
    }
  }

  private fun getNonActiveProprietaryClient(): ProprietaryClient =
      MainApplication.instance.proprietarySecondary

  /**
   * False when there is no active account or it has no division, so fetching still goes ahead
   * then; true for any other division than OCAN or OAU.
   */
  private val isOutsideOcanOau: Boolean
    get() {
      val currentAccount = MainApplication.instance.activeAccount ?: return false
      val division = currentAccount.division ?: return false
      return division.id !in arrayOf(Division.OCAN.id, Division.OAU.id)
    }

  /**
   * A platform is fundable only when it is not read-only and the legacy session is logged in.
   */
  private fun isPlatformFundable(platform: Platform): Boolean {
    return when {
      platform.isReadOnly() -> false
      !MainApplication.instance.isLegacyLoggedIn -> false
      else -> true
    }
  }

  private fun showResultDialog(activity: FragmentActivity, msg: String, depositedUserName: String) {
    // Only the user who made the deposit gets the result dialog
    if (userName == depositedUserName) {
      BraintreeResultDialogFragment.show(activity.supportFragmentManager, msg)
    }
  }

  override fun getClientToken(
    accountCurrency: String,
    completionHandler: Callback<String>,
    isActive: Boolean
  ) {
    // The response also opens tokenLatch, which releases the Drop-in token provider waiting in
    // tokenProvider.
    requestClientToken(
        MainApplication.instance.getSessionManager().sessionToken,
        accountCurrency,
        completionHandler
    )
  }

  override fun pay(
    activity: FragmentActivity,
    nonce: String,
    accountId: String,
    depositAmount: String,
    deviceData: String,
    currency: String,
    accountName: String,
    accountType: String,
    successHandler: Listener<JSONObject>,
    errorListener: ErrorListener
  ) {
    // BigDecimal(String) throws NumberFormatException on a non-numeric amount, before any request
    // is made.
    val amount = BigDecimal(depositAmount)
    makePayment(
        MainApplication.instance.getSessionManager().sessionToken,
        activity,
        nonce,
        deviceData,
        successHandler,
        errorListener,
        accountId,
        amount,
        currency,
        accountName,
        accountType
    )
  }

  override fun initDropIn(activity: FragmentActivity) {
    // Registers this manager as listener, so Drop-in results arrive in onDropInSuccess or
    // onDropInFailure.
    activityRef = WeakReference(activity)

    dropInClient =
      DropInClient(activity, tokenProvider).also { client -> client.setListener(this) }
  }

  override fun hasCurrency(isActive: Boolean, currency: String): Boolean = getCurrencies(isActive)
      .containsKey(currency)

  override fun startDeposit(depositAmount: String, activity: FragmentActivity) {
    this.depositAmount = depositAmount

    activityRef = WeakReference(activity)

    // Requests 3-D Secure version 2 for the entered amount; PayPal and the vault manager are
    // turned off for this Drop-in.
    val threeDSecureRequest = ThreeDSecureRequest().apply {
      amount = depositAmount
      versionRequested = ThreeDSecureRequest.VERSION_2
    }

    val dropInRequest = DropInRequest().apply {
      this.threeDSecureRequest = threeDSecureRequest
      isPayPalDisabled = true
      isVaultManagerEnabled = false
    }

    dropInClient.launchDropIn(dropInRequest)
  }

  override fun isFundable(currency: String, isLive: Boolean): Boolean {
    // Picks the current-platform map when isLive matches the trade mode and the alternate one
    // otherwise; e.g. trade mode with isLive false looks in inactiveCurrencies.
    return hasCurrency(
        MainApplication.instance.isTradeMode && isLive ||
            !MainApplication.instance.isTradeMode && !isLive,
        currency
    )
  }

  /** The app's own (v20) accounts, while the mode's funding API offers deposit methods. */
  override fun isNativeDepositEnabled(accountType: String, isLive: Boolean): Boolean =
      accountType == "V20" && getCurrencies(MainApplication.instance.isTradeMode == isLive).isNotEmpty()

  /** The app's account of that id (the active one) has a fundable currency. */
  override fun allowsFunding(accountId: String, isLive: Boolean): Boolean {
    // No active account, or an id other than the active account's, returns false without
    // consulting the caches.
    val account = MainApplication.instance.activeAccount?.takeIf { it.accountId() == accountId } ?: return false
    return isFundable(account.accountCurrency(), isLive)
  }

  override fun getFundableAmount(currency: String, isActive: Boolean): BigDecimal {
    // A currency without a deposit method yields zero, as does any currency before the fetch
    // callbacks have run.
    return getCurrencies(isActive)[currency]?.maximumAmount ?: BigDecimal.ZERO
  }

  override fun setFundingAccountInfo(info: FundingAccountInfo?) {
    fundingAccount = info
  }

  override fun swapCurrencyCaches() {
    // also runs after activeCurrencies has been read, so inactive receives the old active map and
    // active the old inactive one.
    inactiveCurrencies = activeCurrencies.also { activeCurrencies = inactiveCurrencies }
  }

  override fun onDropInFailure(error: Exception) {
    if (error is UserCanceledException) {
      Logger.info("DropIn canceled")
    } else {
      Logger.error(error, "DropIn finished with error")
    }

    // Clearing it makes getActiveFundingAccountInfo rebuild the info from the active account on
    // the next deposit.
    setFundingAccountInfo(null)
  }

  override fun onDropInSuccess(result: DropInResult) {
    // A successful result must carry a nonce, otherwise !! throws.
    val confirmDepositFragment = ConfirmDepositFragment.newInstance(
        depositAmount,
        result.paymentMethodNonce!!.string,
        formatCardType(result.paymentMethodType.toString()),
        result.paymentDescription,
        getActiveFundingAccountInfo(),
        result.deviceData
    )

    // If the activity has been collected, get() yields null and no branch matches, so nothing is
    // shown; any other activity type is likewise ignored.
    activityRef!!.get().let { activity ->
      if (activity is PhoneImageViewActivity) {
        activity.onDrawingSelected(confirmDepositFragment, R.id.fragment_container_phone)
      } else if (activity is TabletImageViewActivity) {
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.depositFragmentContainer, confirmDepositFragment,
                confirmDepositFragment.backStackTag
            )
            .commit()
      } else if (activity is UniversalPlatformActivity) {
        activity.addFragmentToFundingStack(
            confirmDepositFragment, R.id.confirmDepositFragment
        )
      }
    }

    setFundingAccountInfo(null)
  }

  private fun cacheFundableCurrencies() {
    // Divisions outside OCAN and OAU skip the fetch, leaving both maps as they were.
    if (isOutsideOcanOau) {
      return
    }

    Logger.verbose("Getting Currencies")

    // Cleared before the asynchronous requests so methods from an earlier fetch are not served
    // while they run.
    activeCurrencies = mapOf()
    inactiveCurrencies = mapOf()

    val platformProvider = MainApplication.instance.appComponents.platforms

    getProprietaryClient().run {
      if (isAvailable()) {
        val activePlatform: Platform = platformProvider.currentPlatform
        if (isPlatformFundable(activePlatform)) {
          Logger.debug("Getting currencies for Active Platform")
          getDepositMethods(
              createCurrenciesCallback { currencies -> activeCurrencies = currencies },
              MainApplication.instance.getSessionManager().sessionToken
          )
        }
      }
    }

    // The secondary client serves the alternate platform, and its result fills inactiveCurrencies.
    getNonActiveProprietaryClient().run {
      if (isAvailable()) {
        val proprietaryPlatform: Platform = platformProvider.alternatePlatform
        if (isPlatformFundable(proprietaryPlatform)) {
          Logger.debug("Getting currencies for Inactive Platform")
          getDepositMethods(
              createCurrenciesCallback { currencies -> inactiveCurrencies = currencies },
              MainApplication.instance.getSessionManager().sessionToken
          )
        }
      }
    }
  }

  private fun makePayment(
    token: String?,
    activity: FragmentActivity,
    nonce: String,
    deviceData: String,
    successHandler: Listener<JSONObject>,
    errorListener: ErrorListener,
    accountId: String,
    amount: BigDecimal,
    currency: String,
    accountName: String,
    accountType: String
  ) {
    // Both listeners first forward to the caller's listener and then show a result dialog through
    // showResultDialog.
    getProprietaryClient().createBraintreeDeposit(
        token,
        nonce,
        accountId,
        accountType,
        currency,
        amount.toDouble(),
        deviceData,
        Listener { jsonObject: JSONObject ->
          Analytics.get().logDeposit(amount)
          successHandler.onResponse(jsonObject)

          val successMessage = MainApplication.instance.getResources().getString(
              R.string.funding_succeeded_popup_message,
              amount,
              currency,
              accountName
          )
          // Passes this manager's own userName, so the check in showResultDialog matches and the
          // dialog is shown.
          showResultDialog(activity, successMessage, userName)
        },
        ErrorListener { volleyError: VolleyError ->
          errorListener.onErrorResponse(volleyError)

          val networkResponse = volleyError.networkResponse
          // With a server response the body is turned into a message by ErrorMessageResolver;
          // without one, for example on a timeout, the generic failure text is used.
          val errMsg: String = if (networkResponse != null) {
            // Decodes the body with the platform default charset.
            val responseData = String(networkResponse.data)
            Logger.verbose("deposit failed:  %s", responseData)
            ErrorMessageResolver.formatErrorMessage(
                MainApplication.instance,
                responseData
            )!!
          } else {
            MainApplication.instance.getString(R.string.funding_confirmation_failed_generic)!!
          }

          showResultDialog(activity, errMsg, userName)
        }
    )
  }

  private fun requestClientToken(
    token: String?,
    accountCurrency: String,
    completionHandler: Callback<String>
  ) {
    getProprietaryClient().getClientToken(
        token,
        accountCurrency,
        Listener { response: JSONObject ->
          try {
            // json to string and remove the quotation marks
            if (response.has("token")) {
              // Stored before the latch opens, so the waiting token provider reads this value. A
              // response without "token" reports an error and opens the latch with no token.
              clientToken = response.getString("token").replace("\"", "")
              completionHandler.onSuccess(clientToken)

              tokenLatch.countDown()
            } else {
              completionHandler.onError(JSONException("No token in client token response"))
              tokenLatch.countDown()
            }
          } catch (e: JSONException) {
            completionHandler.onError(e)
            Logger.error(e, "Failed to retrieve braintree token/instance")
          }
        },
        ErrorListener { error ->
          completionHandler.onError(error)
          Logger.error(error, "Failed to retrieve braintree token/instance")
          // Opening the latch on failure lets the waiting provider thread finish, handing Drop-in
          // the current clientToken, which is empty if no token was ever received.
          tokenLatch.countDown()
        }
    )
  }
}
