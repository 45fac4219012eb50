// Stand-in for the card payment gateway (Braintree's servers) that the broker's funding service
// charges a card deposit through: it takes a payment method nonce and an amount and settles or
// declines the charge. It declines every charge (processor response 2000, "Do Not Honor") until a
// test's own call sets it to accept. A nonce pays at most once, as a gateway's one-time nonce does.
// Its client API (Content) answers only the fingerprints of the client tokens it issued.
package stubs.server;

import java.util.HashSet;
import java.util.Set;

public final class PaymentGateway {

    /** The processor response code of a declined charge. */
    static final int DECLINED = 2000;

    private final Set<String> usedNonces = new HashSet<>();
    private final Set<String> fingerprints = new HashSet<>();
    private boolean accepting;

    /** Whether charges are settled (true) or declined (false, the default). */
    public synchronized void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }

    /** A client token's fingerprint, issued for the funding service. */
    synchronized void issue(String fingerprint) {
        fingerprints.add(fingerprint);
    }

    synchronized boolean issued(String fingerprint) {
        return fingerprint != null && fingerprints.contains(fingerprint);
    }

    /** Charges the card behind the nonce; false when the charge is declined. */
    synchronized boolean charge(String nonce, double amount) {
        return accepting && amount > 0 && usedNonces.add(nonce);
    }
}
