// Stand-in for Cardinal Commerce's 3-D Secure SDK (a device SDK, not served by Maven Central): the
// type of the setup callback that Braintree's 3-D Secure client hands the SDK. Braintree's Drop-in
// builds that client when its card screens open; nothing calls the SDK here (no 3-D Secure check runs).
package com.cardinalcommerce.cardinalmobilesdk.services;

public interface CardinalInitService {
}
