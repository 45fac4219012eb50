package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The card deposit operations of the funding flow: the payment client token for a currency, the
 * Drop-in launch, the deposit request and the fundable-currency checks.
 */
public interface FundingManager {

    void getClientToken(String accountCurrency, TradeFacade.Callback<String> completionHandler, boolean isActive);

    void pay(FragmentActivity activity, String nonce, String accountId, String depositAmount, String deviceData,
             String currency, String accountName, String accountType,
             Response.Listener<JSONObject> successHandler, Response.ErrorListener errorListener);

    void initDropIn(FragmentActivity activity);

    boolean hasCurrency(boolean isActive, String currency);

    void startDeposit(String depositAmount, FragmentActivity activity);

    boolean isFundable(String currency, boolean isLive);

    /** Whether accounts of this type (an account list's type, "V20" for the app's own) get the in-app card deposit. */
    boolean isNativeDepositEnabled(String accountType, boolean isLive);

    /** Whether the account of this id may be funded in the app: its currency is fundable. */
    boolean allowsFunding(String accountId, boolean isLive);
}
