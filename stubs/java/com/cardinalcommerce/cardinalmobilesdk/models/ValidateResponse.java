// Stand-in for Cardinal Commerce's 3-D Secure SDK (a device SDK, not served by Maven Central): the
// answer of a 3-D Secure check, named by the SDK's setup callback. Holds nothing: no check runs here.
package com.cardinalcommerce.cardinalmobilesdk.models;

public class ValidateResponse {
}
