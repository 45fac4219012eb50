/*
 * Declares the Braintree operations a funding flow needs: listening for saved payment methods,
 * depositing an amount with a payment method nonce through Volley callbacks, and exposing the
 * Braintree client.
 */
package com.solnofen.fxtrade;

import com.android.volley.Response;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.PaymentMethod;
import com.solnofen.fxtrade.sdk.FxClient;

import java.util.List;

import org.json.JSONObject;

public interface BrainTreeInterface {
	
	public void listenForPaymentMethods(FxClient.CompletionHandler<List<PaymentMethod>> ch);
	
	public String getCardsLastTwoDigits(PaymentMethod paymentMethod);
	
	public void deposit(FundingAccountInfo fundingAccountInfo,
			String amount, String paymentMethodNonce, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
	
	public boolean isDebitCardOnly();
	
	public Braintree getBrainTree();
}
