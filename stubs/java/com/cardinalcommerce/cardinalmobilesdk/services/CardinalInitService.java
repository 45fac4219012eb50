// Stand-in for Cardinal Commerce's 3-D Secure SDK (a device SDK, not served by Maven Central): the
// callback that Braintree's 3-D Secure client hands the SDK's setup. Braintree's Drop-in builds that
// client when its card screens open; nothing here runs a 3-D Secure check.
package com.cardinalcommerce.cardinalmobilesdk.services;

import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;

public interface CardinalInitService {

    void onSetupCompleted(String consumerSessionId);

    void onValidated(ValidateResponse response, String serverJwt);
}
