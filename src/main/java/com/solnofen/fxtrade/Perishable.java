package com.solnofen.fxtrade;

/**
 * For fragments that can expire. onExpired signals termination, and IS_EXPIRED_KEY marks an
 * expired fragment.
 */
public interface Perishable {

    /** Use this constant key to access the Fragment Argument set to true to determine whether the
     * Perishable fragment is expired.
     */
    public static final String IS_EXPIRED_KEY = "DoNotResuscitate";

    /**
     * Called when the fragment is time to be terminated.
     */
    public void onExpired();
}
