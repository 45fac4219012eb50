package com.solnofen.fxtrade.sdk.network;

/**
 * An Abstract Request class that all requests will extend. This will provide one
 * uniform 'executeRequest' method to be called.
 */
public abstract class AbstractRequest {

    /**
     * Executes the request.
     */
    public abstract void executeRequest();

}
