/*
 * Turns a JSON error response into a localized message. The "code" field picks a string resource
 * from a static table, falling back to a generic funding-failure string. A second table lists
 * which message_params entries fill that string's format arguments, in order. Parse failures are
 * logged and lead to the generic message or to empty arguments; they are not thrown.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.solnofen.fxtrade.proprietary.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessageResolver {
    /**
     * Both tables are filled once in the static block; codes that are absent from them take the
     * fallbacks in formatErrorMessage.
     */
    public static SparseIntArray codeToStringRes = new SparseIntArray();
    public static SparseArray<String[]> codeToParamNames = new SparseArray<>();

    static {
        codeToStringRes.put(2805, R.string.funding_confirmation_failed_gift_prepaid_not_accepted);
        codeToStringRes.put(2806, R.string.funding_confirmation_failed_mismatched_name_address);
        // Codes 2805 and 2807 share the same resource.
        codeToStringRes.put(2807, R.string.funding_confirmation_failed_gift_prepaid_not_accepted);
        codeToStringRes.put(2808, R.string.funding_confirmation_failed_card_verification_value);
        codeToStringRes.put(2809, R.string.funding_confirmation_failed_credit_cards_not_accepted);
        // Funding limits errors
        codeToStringRes.put(2004, R.string.transfer_exceeds_monthly_limit);
        codeToStringRes.put(2005, R.string.net_deposits_exceed_risk_tolerance);
        codeToStringRes.put(2009, R.string.net_deposits_exceed_net_worth);

        // Array order is format-argument order: for 2005, rt_amount fills the first argument and
        // rt_currency the second.
        codeToParamNames.put(2004, new String[] { "monthly_limit" });
        codeToParamNames.put(2005, new String[] { "rt_amount", "rt_currency" });
        codeToParamNames.put(2009, new String[] { "amount", "currency" });
    }

    public static String formatErrorMessage(Context context, final String networkResponse) {
        int errorCode = -1;
        JSONObject messageParams = null;

        try {
            JSONObject jsonObj = new JSONObject(networkResponse);
            // If "code" parses but message_params is missing, the exception comes after errorCode
            // is set, so the specific string is still chosen, with messageParams left null and
            // every argument "".
            errorCode = jsonObj.getInt("code");
            messageParams = jsonObj.getJSONObject("message_params");
        } catch (JSONException e) {
            Logger.e(e, "Unable to parse into json");
        }

        // errorCode stays -1 when the response cannot be parsed, which selects the generic string.
        final int stringRes = codeToStringRes.get(errorCode,
                R.string.funding_confirmation_failed_generic);
        // Codes with no parameter entry get an empty array, so no format arguments are passed.
        final String[] params = codeToParamNames.get(errorCode, new String[0]);
        final List<String> args = new ArrayList<>();

        for (String param : params) {
            try {
                // A missing key adds "" so that later arguments keep their positions.
                args.add(messageParams != null ? messageParams.getString(param) : "");
            } catch (JSONException e) {
                args.add("");
                Logger.e(e, "Unable to parse into json");
            }
        }

        return context.getString(stringRes, args.toArray());
    }
}
