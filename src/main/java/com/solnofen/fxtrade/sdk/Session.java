package com.solnofen.fxtrade.sdk;

/**
 * A signed-in session with the trading back end: the session token the server handed out, the
 * broker instance it belongs to (FxClient.FXPRACTICE or FxClient.FXTRADE) and the username.
 */
public final class Session {

    private final String mSessionToken;
    private final int mInstance;
    private final String mUsername;

    public Session(String sessionToken, int instance, String username) {
        mSessionToken = sessionToken;
        mInstance = instance;
        mUsername = username;
    }

    public String sessionToken() {
        return mSessionToken;
    }

    public int instance() {
        return mInstance;
    }

    public String username() {
        return mUsername;
    }
}
