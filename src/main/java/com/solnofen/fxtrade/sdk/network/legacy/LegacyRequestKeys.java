/*
 * Holds the fixed strings the legacy network code works with: full request URLs, tag strings, key
 * names grouped by instruments, prices, accounts, orders, candles, trades and positions, and
 * one-letter side values. Every member is a public static final String compiled in. The private
 * constructor throws AssertionError, so the class is never instantiated, even by reflection. The
 * URLs are literals and do not consult the endpoints that LegacyEndpoints loads.
 */
package com.solnofen.fxtrade.sdk.network.legacy;

/**
 * A class to store all keys required by the URL, that are constant.
 */
public class LegacyRequestKeys {
    // Login Urls
	public static final String loginUrl = "https://practice-api.example/v1/user/login.json";
    
    // Instruments Urls
    public static final String instrumentsUrl = "https://practice-api.example/v2/rate/list_symbols.json";
    /**
     * Each URL is a full literal that includes its host, so moving to another host means editing
     * every URL constant.
     */
    public static final String priceUrl = "https://practice-api.example/v1/rate/quote.json";
    
    // Order Urls
    public static final String orderUrl = "https://practice-api.example/v2/order/list.json";
    public static final String orderCreateUrl = "https://practice-api.example/v1/order/create.json";
    public static final String orderDeleteUrl = "https://practice-api.example/v1/order/delete.json";
    
    // Candle Urls
    public static final String candleUrl = "https://practice-api.example/v2/rate/history.json";
    
    // Account Urls
    public static final String accountListUrl = "https://practice-api.example/v1/account/list.json";
    public static final String accountDetailsUrl = "https://practice-api.example/v1/account/status.json";
    
    // Trade Urls
     public static final String tradeCloseUrl = "https://practice-api.example/v1/trade/close.json";
     public static final String tradeOpenUrl = "https://practice-api.example/v1/trade/open.json";
     public static final String tradeUrl = "https://practice-api.example/v1/trade/list.json";
     
     // Transaction Urls
     public static final String transactionUrl = "https://practice-api.example/v1/transaction/list.json";

    // Position Urls
    public static final String positionUrl = "https://practice-api.example/v1/position/list.json";

    /**
     * MORE_INFO is the only value written in camel case; the other keys are lower case, with
     * underscores between words.
     */
    public static final String MESSAGE = "message";
    public static final String MORE_INFO = "moreInfo";
    public static final String CODE = "code";
    
    // Tags
    public static final String ACCOUNT_TAG = "LegacyAccountRequest";
    public static final String CANDLE_TAG = "LegacyCandleRequest";
    public static final String LOGIN_TAG = "LegacyLoginRequest";
    public static final String ORDER_TAG = "LegacyOrderRequest";
    public static final String POSITION_TAG = "LegacyPositionRequest";
    public static final String TRADE_TAG = "LegacyTradeRequest";
    public static final String TRANSACTION_TAG = "LegacyCandleRequest";
    
    // Instruments
    public static final String ACCOUNTS = "accounts";
    /**
     * Constant names do not always match their values: INSTRUMENTS is "symbols" and INSTRUMENT is
     * "symbol", so trace a key by its value rather than by its name.
     */
    public static final String INSTRUMENTS = "symbols";
    public static final String DISPLAY_NAME = "display_name";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String INSTRUMENT = "symbol";
    public static final String PRECISION = "precision";
    public static final String TYPE = "type";
    public static final String MAX_TRADE_UNITS = "max_trade_units";
    public static final String HIGH_LIMIT = "high_limit";
    public static final String LOW_LIMIT = "low_limit";
    public static final String BALANCE = "balance";
    public static final String UNSTABLE = "unstable";
    
    // Price
    public static final String PRICES = "prices";
    public static final String TIME = "time";
    public static final String BID = "bid";
    public static final String ASK = "ask";
    /**
     * The open and close keys come in ask and bid pairs, separate from the plain BID and ASK keys
     * above.
     */
    public static final String CLOSE_ASK = "close_ask";
    public static final String OPEN_ASK = "open_ask";
    public static final String CLOSE_BID = "close_bid";
    public static final String OPEN_BID = "open_bid";
    
    
    // Account
    public static final String ACCOUNT_CURRENCY = "homecurr";
    public static final String MIN_BID = "min_bid";
    public static final String MAX_BID = "max_bid";
    public static final String MIN_ASK = "min_ask";
    public static final String MAX_ASK = "max_ask";
    
    public static final String REALIZED_PL = "realized_pl";
    public static final String UNREALIZED_PL = "unrealized_pl";
    public static final String MARGIN_RATE = "margin_rate";
    public static final String MARGIN_USED = "margin_used";
    
    public static final String MAX_TRAILING_STOP = "";
    public static final String MIN_TRAILING_STOP = "";
    public static final String PRICE_POINTS = "price_points";

    // Order
    public static final String ORDERS = "open_orders";
    /**
     * ORDERS holds the same value as OPEN_ORDERS further down.
     */
    public static final String AVG_PRICE = "avg_price";
    public static final String BUYENTRY = "buyentry";
    public static final String BUYLIMIT = "buylimit";
    public static final String SELLENTRY = "sellentry";
    public static final String SELLLIMIT = "selllimit";
    
    
    // Candle
    public static final String PIP = "piploc";

    // Trade
    public static final String TRADES = "open_trades";
    public static final String TAKE_PROFIT = "take_profit";
    public static final String STOP_LOSS = "stop_loss";
    public static final String TRAILING_STOP = "trailing_stop";
    /**
     * SIDE is "dir", which is another case where the name and the value differ.
     */
    public static final String SIDE = "dir";
    public static final String UNITS = "units";
    
    // Position
    public static final String POSITIONS = "open_positions";

    /**
     * OPEN_TRADES and OPEN_ORDERS repeat the values of TRADES and ORDERS, so changing one of a
     * pair leaves the other still pointing at the old key.
     */
    public static final String OPEN_TRADES = "open_trades";
    public static final String OPEN_ORDERS = "open_orders";
    
    public static final String EXPIRY = "expiry";
    public static final String PRICE = "price";
    
    /**
     * SELL and BUY are one-letter values, so a side written as a full word would match neither of
     * them.
     */
    public static final String SELL = "s";
    public static final String BUY = "l";

    // prevent instantiation
    private LegacyRequestKeys() { throw new AssertionError(); }
}
