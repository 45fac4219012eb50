/*
 * Turns a JSON funding error response into a localized message. One static table maps the
 * response's "code" to a string resource. A second table lists the keys in "message_params" whose
 * values fill that string's format arguments, in order. Codes that are unknown or cannot be parsed
 * fall back to the generic failure string with no arguments.
 */
package com.solnofen.fxtrade.proprietary;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProprietaryUtilities {

	private static SparseIntArray mFundingErrorMessages = new SparseIntArray();
	
	private static SparseArray<String[]> mFundingErrorMessageParams = new SparseArray<String[]>();
	
	static {
		mFundingErrorMessages.put(2805, R.string.funding_confirmation_failed_gift_prepaid_not_accepted);
		mFundingErrorMessages.put(2806, R.string.funding_confirmation_failed_mismatched_name_address);
		mFundingErrorMessages.put(2807, R.string.funding_confirmation_failed_gift_prepaid_not_accepted);
		mFundingErrorMessages.put(2808, R.string.funding_confirmation_failed_card_verification_value);
		mFundingErrorMessages.put(2809, R.string.funding_confirmation_failed_credit_cards_not_accepted);
		mFundingErrorMessages.put(2004, R.string.transfer_exceeds_monthly_limit);
		mFundingErrorMessages.put(2005, R.string.net_deposits_exceed_risk_tolerance);
		mFundingErrorMessages.put(2009, R.string.net_deposits_exceed_net_worth);
		
		mFundingErrorMessageParams.put(2004, new String[] {"monthly_limit"});
		mFundingErrorMessageParams.put(2005, new String[] {"rt_amount", "rt_currency"});
		mFundingErrorMessageParams.put(2009, new String[] {"amount", "currency"});		
	}
	
	private static String TAG = "ProprietaryUtilities";
	
	public static String getFundingErrorString(Context context, VolleyError volleyError) {
		// This reads the response body with the platform default charset, and it needs
		// networkResponse to be non-null.
		return ProprietaryUtilities.getFundingErrorString(context, new String(volleyError.networkResponse.data));
	}
	
	public static String getFundingErrorString(Context context, String jsonErrorResponse) {
		int errorCode = -1;
		JSONObject json = null;
		JSONObject messageParams = null;
		try {
			json = new JSONObject(jsonErrorResponse);
			// The code is read before message_params. If the params object is missing, the
			// specific error code is still kept and only the arguments are lost.
			errorCode = json.getInt("code");
			messageParams = json.getJSONObject("message_params");
		} catch (JSONException e) {
			Log.e(TAG, "Unable to parse into json", e);
		}
		
		// For example, code 2005 selects the risk-tolerance string and fills its arguments from
		// rt_amount and then rt_currency.
		int resId = mFundingErrorMessages.get(errorCode, R.string.funding_confirmation_failed_generic);
		String[] paramKeys = mFundingErrorMessageParams.get(errorCode, new String[0]);
		List<String> params = new ArrayList<String>();
		for(String key : paramKeys) {
			String value = null;
			try {
				// A missing or unparsable value becomes an empty string. This keeps each argument
				// in its position for the format string.
				value = messageParams == null ? "" : messageParams.getString(key);
				params.add(value);
			} catch (JSONException e) {
				params.add("");
				Log.e(TAG, "Unable to parse into json", e);
			}
		}
		
		// The Object[] from toArray is passed as the varargs format arguments.
		return context.getString(resId, params.toArray());
	}
}
