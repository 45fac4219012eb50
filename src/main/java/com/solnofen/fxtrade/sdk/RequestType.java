package com.solnofen.fxtrade.sdk;

/**
 * How a persistence-manager read is answered: STANDARD uses the cache when it holds the value and
 * the network otherwise, CACHE answers from the cache only, NETWORK always asks the server.
 */
public enum RequestType {
    STANDARD,
    CACHE,
    NETWORK
}
