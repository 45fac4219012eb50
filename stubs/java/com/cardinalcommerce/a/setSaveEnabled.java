// Stand-in for Cardinal Commerce's 3-D Secure SDK session context (its class is obfuscated as
// com.cardinalcommerce.a.setSaveEnabled; the SDK is not served by Maven Central). Holds nothing.
package com.cardinalcommerce.a;

public class setSaveEnabled {
}
