/*
 * Holds the fixed strings used to talk to the instruments service: the sandbox URL of its
 * instruments list and the field names read from its responses. The constructor throws, so the
 * class only serves as a holder for constants.
 */
package com.solnofen.fxtrade.sdk.network.openapi;

/**
 *
 * Static class with all the request keys used by OpenApi
 *
 */
public class OpenRequestKeys {

    /**
     * The full request URL, used as is, with no base URL from the endpoints table.
     */
    public static final String instrumentsUrl           = "http://api-sandbox.trading.example/v1/instruments";
    /**
     * Field names of the instruments list and of each instrument entry in the response.
     */
    public static final String INSTRUMENTS              = "instruments";
    public static final String DISPLAY_NAME             = "displayName";
    public static final String INSTRUMENT               = "instrument";
    public static final String PIP                      = "pip";
    public static final String PRECISION                = "precision";
    public static final String MAX_TRADE_UNITS          = "maxTradeUnits";
    public static final String MARGIN_RATE              = "marginRate";
    public static final String MAX_TRAILING_STOP        = "maxTrailingStop";
    public static final String MIN_TRAILING_STOP        = "minTrailingStop";


    /* Ensure this class isn't instantiated */
    private OpenRequestKeys() { throw new AssertionError(); }

    /**
     * Further response field names, declared after the constructor but still static constants.
     */
    public static final String MESSAGE                  = "message";
    public static final String CODE                     = "code";
    public static final String MORE_INFO                = "moreInfo";

}
