/*
 * Defines a checked exception that pairs an ErrorCode enum value with a caller-supplied detail
 * message, optional extra info, an optional Throwable cause and an optional Volley network error.
 * Each ErrorCode constant holds a fixed int code and a default human-readable text; a constant
 * built from text alone gets -1 as its code. Exception.getMessage on an FxClientError returns the
 * detail message handed to the constructor, not the ErrorCode's text, so callers who want the
 * canned wording read getCode().getMessage(). The two shorter constructors delegate to the
 * five-argument one, and getErrorCodeForStatus turns an HTTP status into an ErrorCode but handles
 * only 403.
 */
package com.solnofen.fxtrade.sdk;

import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

/**
 * Turns off IDE inspections for access level, unused members and static access through an
 * instance, so public constants and getters with no callers in this file raise no warnings; the
 * annotation has no effect at run time.
 */
@SuppressWarnings({ "WeakerAccess", "unused", "AccessStaticViaInstance" })
public final class FxClientError extends Exception {

    // region Nested types

    public enum ErrorCode {

        /**
         * The first five constants have codes 0 to 4 that match their ordinal(). From
         * SERVICE_UNAVAILABLE on, ordinal() and getCode() differ, so anything stored or compared
         * should use getCode() or name() and not ordinal(). Code 0 differs from the -1 used by
         * text-only constants, and no other constant has code 0, so a code of 0 identifies this
         * constant alone.
         */
        UNKNOWN(0, "Unknown Error"),
        INVALID_ARGUMENT(1, "Invalid or malformed argument"),
        MISSING_ARGUMENT(2, "Missing required argument"),
        AUTHORIZATION_REQUIRED(3, "This request requires authorization"),
        TOKEN_UNAUTHORIZED(4, "The access token provided does not allow this request to be made"),
        /**
         * Code 5 is skipped here and given to INTERNAL_SERVER_ERROR further down, so numeric codes
         * do not follow declaration order; a lookup by code has to scan the constants rather than
         * index or binary-search them. Code 6 is this enum's own number and not HTTP 503, so
         * getCode() cannot be compared with a response status.
         */
        SERVICE_UNAVAILABLE(6, "Service Unavailable"),
        METHOD_NOT_ALLOWED(7, "Method not allowed"),
        INVALID_ACCESS_TOKEN(8, "Authorization failed. Please contact Frontdesk if the issue persists."),
        INVALID_CURRENCY(9, "Currency provided is invalid"),
        UNEXPECTED_RESPONSE(10, "Unexpected response from storm"),
        ORDER_NOT_FOUND(11, "Order not found"),
        /**
         * TRADE_NOT_FOUND (12), TRADE_DOESNT_EXIST and NO_SUCH_TRADE are three separate constants,
         * and ORDER_NOT_FOUND (11) and ORDER_DOESNT_EXIST are two more, so a handler for a missing
         * trade or order must list each constant it means to catch.
         */
        TRADE_NOT_FOUND(12, "Trade not found"),
        TRANSACTION_NOT_FOUND(13, "Transaction not found"),
        POSITION_NOT_FOUND(14, "Position not found"),
        /**
         * MAX_OPEN_TRADES (15), MAX_OPEN_ORDERS (16) and the text-only
         * PENDING_ORDERS_ALLOWED_EXCEEDED are separate constants, and only the first two can be
         * matched by number.
         */
        MAX_OPEN_TRADES(15, "Max Open Trades Reached"),
        MAX_OPEN_ORDERS(16, "Max Open Orders Reached"),
        FLAGGED_FOR_MARGIN_CLOSE(17, "Insufficient Liquidity, Flagged for Margin Close"),
        INVALID_PRECISION(18, "Invalid Precision"),
        INSUFFICIENT_LIQUIDITY(19, "Insufficient Liquidity"),
        ACCOUNT_IN_MARGIN_CALL(20, "Account in Margin Call"),
        MAX_POSITION_CLOSE(21, "Exceeds maximum position close"),
        UPPER_BOUND_EXCEEDED(22, "Current price is above the upper bound"),
        LOWER_BOUND_EXCEEDED(23, "Current price is below the lower bound"),
        /**
         * INSTRUMENT_HALTED (24), MARKET_HALTED, INSTRUMENT_BID_HALTED and INSTRUMENT_ASK_HALTED
         * are four separate constants, and only this one has a numeric code; code that reacts to a
         * halt has to name each one it wants.
         */
        INSTRUMENT_HALTED(24, "Instrument trading halted"),
        ACCOUNT_NOT_TRADABLE(25, "Account not tradeable"),
        /**
         * Codes go from 25 straight to 28 here because 26 and 27 belong to ACCOUNT_LOCKED and
         * INSUFFICIENT_FUNDS, which are declared among the text-only constants further down.
         * Keeping codes unique therefore means checking the whole enum, not just nearby lines.
         * This constant is also separate from the FIFO_VIOLATION_SAFEGUARD family and
         * STOP_LOSS_ORDER_GUARANTEED_VIOLATE_FIFO.
         */
        FIFO(28, "Trades in the same instrument must be closed in FIFO order"),
        /**
         * INVALID_STOPLOSS (33) and INVALID_TAKEPROFIT (34) carry numbers, while the similar
         * STOP_LOSS_ON_FILL_PRICE_INVALID and TAKE_PROFIT_ON_FILL_PRICE_INVALID report -1, so a
         * numeric check for 33 or 34 matches none of the ON_FILL constants.
         */
        INVALID_STOPLOSS(33, "Requested stoploss is above/below price"),
        INVALID_TAKEPROFIT(34, "Requested takeprofit is above/below price"),
        INVALID_INSTRUMENT(37, "This instrument is not tradeable with the specified account"),
        /**
         * RATE_LIMIT holds 53, but TOO_MANY_REQUESTS at the end of the list is text-only and
         * reports -1, so a test for code 53 matches only this constant and never the other
         * throttling one.
         */
        RATE_LIMIT(53, "Rate limit violation"),
        /**
         * BAD_GATEWAY (54) and GATEWAY_TIMEOUT (63) use this enum's own numbering and not HTTP 502
         * or 504, and getErrorCodeForStatus returns neither of them.
         */
        BAD_GATEWAY(54, "Bad Gateway"),
        INVALID_USERNAME(55, "Invalid Username"),
        INVALID_DATETIME(62, "Invalid DateTime format. Use rfc3339 or unix"),
        GATEWAY_TIMEOUT(63, "Gateway Timeout"),
        /**
         * Codes 201, 202 and 208 form a separate range above the 0 to 63 block. Nothing in this
         * class ties them to HTTP statuses, and getErrorCodeForStatus does not map them.
         */
        INVALID_CREDENTIALS(201, "Invalid username/password"),
        ACCOUNT_BUSY(202, "Account Busy"),
        /**
         * The two literals are joined at compile time into one constant string. The space before
         * the closing quote of the first literal keeps the sentences apart, so anyone splitting or
         * editing such texts must keep the spaces at each join.
         */
        INSUFFICIENT_MARGIN(208, "The Account had insufficient margin to perform the action specified. " +
                "One possible reason for this is due to the creation or modification of a Guaranteed Stop Loss Order."
        ),

        /**
         * getErrorCodeForStatus never returns this constant, so code that reports a missing
         * connection has to name NO_NETWORK_CONNECTION itself.
         */
        NO_NETWORK_CONNECTION(300, "No Network Connection"),
        /**
         * Its code equals HttpURLConnection.HTTP_FORBIDDEN, and it is the only constant
         * getErrorCodeForStatus returns: a status of 403 maps here.
         */
        FORBIDDEN(403, "The request was valid, but the server refused action"),
        /**
         * 409 equals the HTTP Conflict status, yet getErrorCodeForStatus(409) throws
         * IllegalArgumentException instead of returning this constant, because that method
         * switches on a fixed case list rather than searching the codes.
         */
        CONFLICT(409, "Update conflict"),

        /**
         * The number 10 appears only inside this message string; no field here holds it, so the
         * text has to be edited by hand if the figure ever needs to change.
         */
        SIGNAL_QUANTITY_EXCEEDED_LIMIT(412, "Cannot create more than 10 signals."),

        /**
         * Codes 46 and 49 are lower than codes declared before them, another place where
         * declaration order and numeric order differ. The text describes a two-step login in which
         * the request is sent again with a session token and a one-time password.
         */
        NEED_OTP(46, "login partially succeeded. " +
                "the client should re-send the login request with the returned session token and the user's otp"
        ),
        NEED_OTP_VERIFICATION(49, "The client needs to verify mfa"),
        REDIRECT_TO_URL(104, "Sample Brokerage requires this error be returned upon update of their terms and conditions"),


        /**
         * Takes code 5, the gap between TOKEN_UNAUTHORIZED (4) and SERVICE_UNAVAILABLE (6); it is
         * not HTTP 500. It is the last constant with an explicit code before a long run of
         * text-only constants.
         */
        INTERNAL_SERVER_ERROR(5, "An unexpected internal server error has occured"),

        /**
         * From here the single-argument constructor is used, so each constant reports getCode() ==
         * -1 until a constant gives its own number again, as INSUFFICIENT_FUNDS does with 27.
         * Because many constants share -1, a lookup by code cannot tell them apart; compare
         * constants or name() instead.
         */
        CLOSEOUT_POSITION_REJECT(
                "The request to closeout a Position could not " +
                        "be fully satisfied"
        ),
        CLOSEOUT_POSITION_PARTIAL_UNITS_MISSING(
                "The request to partially closeout a " +
                        "Position did not specify the number of units to " +
                        "close."
        ),
        CLOSEOUT_POSITION_INCOMPLETE_SPECIFICATION(
                "The request to closeout a Position was " +
                        "specified incompletely"
        ),
        CLOSEOUT_POSITION_DOESNT_EXIST(
                "The Position requested to be closed out does " +
                        "not exist"
        ),
        CLOSEOUT_POSITION_UNITS_EXCEED_POSITION_SIZE(
                "A partial Position closeout request " +
                        "specifies a units that exceeds the current Position"
        ),
        /**
         * From here, errors mostly come in families: one plain field error plus
         * TRAILING_STOP_LOSS_ON_FILL, STOP_LOSS_ON_FILL and TAKE_PROFIT_ON_FILL variants. Each
         * variant is a separate constant, so a handler that should treat a whole family alike must
         * list every member.
         */
        TRIGGER_CONDITION_INVALID(
                "The TriggerCondition specified is invalid"
        ),
        TRAILING_STOP_LOSS_ON_FILL_TRIGGER_CONDITION_INVALID(
                "The Trailing Stop Loss on fill specifies " +
                        "an invalid TriggerCondition"
        ),
        STOP_LOSS_ON_FILL_TRIGGER_CONDITION_INVALID(
                "The specified trigger condition for the " +
                        "Stop Loss is invalid."
        ),
        TAKE_PROFIT_ON_FILL_TRIGGER_CONDITION_INVALID(
                "The Take Profit on fill specifies an " +
                        "invalid TriggerCondition"
        ),
        TRIGGER_CONDITION_MISSING(
                "The TriggerCondition field has not been " +
                        "specified"
        ),
        TRAILING_STOP_LOSS_ON_FILL_TRIGGER_CONDITION_MISSING(
                "The Trailing Stop Loss on fill " +
                        "specified does not provide a TriggerCondition"
        ),
        STOP_LOSS_ON_FILL_TRIGGER_CONDITION_MISSING(
                "The Stop Loss on fill specified does not " +
                        "provide a TriggerCondition"
        ),
        TAKE_PROFIT_ON_FILL_TRIGGER_CONDITION_MISSING(
                "The Take Profit on fill specified does " +
                        "not provide a TriggerCondition"
        ),
        STOP_LOSS_ON_FILL_PRICE_INVALID(
                "The Stop Loss on fill specifies an " +
                        "invalid price"
        ),
        TAKE_PROFIT_ON_FILL_PRICE_INVALID(
                "The Take Profit on fill specified " +
                        "contains an invalid price"
        ),
        STOP_LOSS_ON_FILL_PRICE_MISSING(
                "The Stop Loss on fill specified does " +
                        "not provide a price"
        ),
        TAKE_PROFIT_ON_FILL_PRICE_MISSING(
                "The Take Profit on fill specified does " +
                        "not provide a price"
        ),
        TRAILING_STOP_LOSS_ORDER_ALREADY_EXISTS(
                "A Trailing Stop Loss Order for the " +
                        "specified Trade already exists"
        ),
        STOP_LOSS_ORDER_ALREADY_EXISTS(
                "A Stop Loss Order for the specified " +
                        "Trade already exists"
        ),
        TAKE_PROFIT_ORDER_ALREADY_EXISTS(
                "A Take Profit Order for the specified " +
                        "Trade already exists"
        ),
        CLIENT_TRADE_ID_ALREADY_EXISTS(
                "The client Trade ID specifed is already " +
                        "assigned to another open Trade"
        ),
        CLIENT_ORDER_ID_ALREADY_EXISTS(
                "The client Order ID specified is already " +
                        "assigned to another pending Order"
        ),
        INSTRUMENT_NOT_TRADEABLE(
                "The instrument specified is not tradeable " +
                        "by the Account"
        ),
        INSTRUMENT_PRICE_UNKNOWN(
                "The system was unable to determine " +
                        "the current price for the Order's instrument"
        ),
        INSTRUMENT_UNKNOWN(
                "The instrument specified is unknown"
        ),
        INSTRUMENT_MISSING(
                "Order instrument has not been specified"
        ),
        UNITS_MISSING(
                "Order units have not been not specified"
        ),
        UNITS_INVALID(
                "Order units specified are invalid"
        ),
        /**
         * Renaming this or any constant changes what name() returns and what valueOf() accepts, so
         * any string saved or matched against a constant name would stop resolving.
         */
        UNITS_MIMIMUM_NOT_MET(
                "The units specified is less than the minimum " +
                        "number of units required"
        ),
        UNITS_LIMIT_EXCEEDED(
                "The units specified exceeds the maximum " +
                        "number of units allowed"
        ),
        UNITS_PRECISION_EXCEEDED(
                "The units specified contain more " +
                        "precision than is allowed for the Order's instrument"
        ),
        PRICE_INVALID(
                "The price specified is invalid"
        ),
        PRICE_MISSING(
                "The price has not been specified"
        ),
        PRICE_DISTANCE_MISSING(
                "The price distance has not been specified"
        ),
        TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MISSING(
                "The Trailing Stop Loss on fill " +
                        "specified does not provide a distance"
        ),
        PRICE_DISTANCE_INVALID(
                "The price distance specifed is invalid"
        ),
        TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_INVALID(
                "The Trailing Stop Loss on fill distance " +
                        "is invalid"
        ),
        PRICE_DISTANCE_MAXIMUM_EXCEEDED(
                "The price distance exceeds that maximum " +
                        "allowed amount"
        ),
        TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED(
                "The Trailing Stop Loss on fill price " +
                        "distance exceeds the maximum allowed amount"
        ),
        PRICE_DISTANCE_MINIMUM_NOT_MET(
                "The price distance does not meet the minimum " +
                        "allowed amount"
        ),
        TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MINIMUM_NOT_MET(
                "The Trailing Stop Loss on fill price distance " +
                        "does not meet the minimum allowed amount"
        ),
        PRICE_PRECISION_EXCEEDED(
                "The price specified contains more precision than " +
                        "is allowed for the instrument"
        ),
        PRICE_DISTANCE_PRECISION_EXCEEDED(
                "The price distance specified contains more " +
                        "precision than is allowed for the instrument"
        ),
        TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_PRECISION_EXCEEDED(
                "The Trailing Stop Loss on fill distance contains more precision " +
                        "than is allowed by the instrument"
        ),
        STOP_LOSS_ON_FILL_PRICE_PRECISION_EXCEEDED(
                "The Stop Loss on fill specifies a price with " +
                        "more precision than is allowed by the Order's instrument"
        ),
        TAKE_PROFIT_ON_FILL_PRICE_PRECISION_EXCEEDED(
                "The Take Profit on fill specified contains " +
                        "a price with more precision than is allowed by the Order's instrument"
        ),
        TIME_IN_FORCE_GTD_TIMESTAMP_IN_PAST(
                "The TimeInForce is GTD but the GTD " +
                        "timestamp is in the past"
        ),
        TRAILING_STOP_LOSS_ON_FILL_GTD_TIMESTAMP_IN_PAST(
                "The Trailing Stop Loss on fill GTD timestamp is in the past"
        ),
        STOP_LOSS_ON_FILL_GTD_TIMESTAMP_IN_PAST(
                "The Stop Loss on fill specifies a GTD " +
                        "timestamp that is in the past"
        ),
        TAKE_PROFIT_ON_FILL_GTD_TIMESTAMP_IN_PAST(
                "The Take Profit on fill specifies a GTD " +
                        "timestamp that is in the past"
        ),
        TIME_IN_FORCE_MISSING(
                "The TimeInForce field has not been specified"
        ),
        TRAILING_STOP_LOSS_ON_FILL_TIME_IN_FORCE_MISSING(
                "The Trailing Stop Loss on fill specified does not provide a TimeInForce"
        ),
        STOP_LOSS_ON_FILL_TIME_IN_FORCE_MISSING(
                "The Stop Loss on fill specified does not " +
                        "provide a TimeInForce"
        ),
        TAKE_PROFIT_ON_FILL_TIME_IN_FORCE_MISSING(
                "The Take Profit on fill specified does not provide a TimeInForce"
        ),
        TIME_IN_FORCE_INVALID(
                "The TimeInForce specified is invalid"
        ),
        TRAILING_STOP_LOSS_ON_FILL_TIME_IN_FORCE_INVALID(
                "The Trailing Stop Loss on fill specifies an invalid TimeInForce"
        ),
        /**
         * Its text talks about an expiry rather than a TimeInForce, unlike its TRAILING_STOP_LOSS
         * and TAKE_PROFIT siblings. getMessage returns this wording exactly as written.
         */
        STOP_LOSS_ON_FILL_TIME_IN_FORCE_INVALID(
                "The specified expiry for the Stop Loss is invalid."
        ),
        TAKE_PROFIT_ON_FILL_TIME_IN_FORCE_INVALID(
                "The Take Profit on fill specifies an " +
                        "invalid TimeInForce"
        ),
        TIME_IN_FORCE_GTD_TIMESTAMP_MISSING(
                "The TimeInForce is GTD but no GTD " +
                        "timestamp is provided"
        ),
        TRAILING_STOP_LOSS_ON_FILL_GTD_TIMESTAMP_MISSING(
                "The Trailing Stop Loss on fill " +
                        "TimeInForce is specified as GTD but no GTD timestamp is provided"
        ),
        STOP_LOSS_ON_FILL_GTD_TIMESTAMP_MISSING(
                "The Stop Loss on fill specifies a GTD " +
                        "TimeInForce but does not provide a GTD timestamp"
        ),
        TAKE_PROFIT_ON_FILL_GTD_TIMESTAMP_MISSING(
                "The Take Profit on fill specifies a " +
                        "GTD TimeInForce but does not provide a GTD timestamp"
        ),
        ACCOUNT_ORDER_CREATION_LOCKED(
                "The Account is locked for Order creation"
        ),
        /**
         * Uses the two-argument constructor with 27 even though it sits among text-only constants,
         * so, unlike its -1 neighbours, it can be found by number. 27 fills the gap between
         * ACCOUNT_LOCKED's 26 and FIFO's 28.
         */
        INSUFFICIENT_FUNDS(
                27,
                "The Account does not have sufficient balance " +
                        "to complete the funding request"
        ),
        FUNDING_REASON_MISSING(
                "Funding reason has not been specified"
        ),
        AMOUNT_MISSING(
                "Funding amount has not been specified"
        ),
        AMOUNT_INVALID(
                "Funding is not possible because the requested " +
                        "transfer amount is invalid"
        ),
        ACCOUNT_WITHDRAWAL_LOCKED(
                "The Account is locked for withdrawals"
        ),
        /**
         * Code 26, together with INSUFFICIENT_FUNDS's 27, completes the run from 25 to 28 between
         * ACCOUNT_NOT_TRADABLE and FIFO. It is separate from the text-only
         * ACCOUNT_WITHDRAWAL_LOCKED, ACCOUNT_DEPOSIT_LOCKED and similar constants nearby.
         */
        ACCOUNT_LOCKED(
                26,
                "The Account is locked"
        ),
        ACCOUNT_DEPOSIT_LOCKED(
                "The Account is locked for deposits"
        ),
        ACCOUNT_CONFIGURATION_LOCKED(
                "The Account is locked for configuration"
        ),
        ALIAS_INVALID(
                "The account alias string provided is invalid"
        ),
        ACCOUNT_ORDER_CANCEL_LOCKED(
                "The Account is locked for Order cancellation"
        ),
        ACCOUNT_NOT_ACTIVE(
                "The Account is not active"
        ),
        PRICE_BOUND_INVALID(
                "The price bound specified is invalid"
        ),
        PRICE_BOUND_PRECISION_EXCEEDED(
                "The price bound specified contains " +
                        "more precision than is allowed for the Order's instrument"
        ),
        CLIENT_ORDER_TAG_INVALID(
                "The client Order tag specified is " +
                        "invalid"
        ),
        TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_TAG_INVALID(
                "The Trailing Stop Loss on fill client " +
                        "Order tag specified is invalid"
        ),
        STOP_LOSS_ON_FILL_CLIENT_ORDER_TAG_INVALID(
                "The Stop Loss on fill client Order " +
                        "tag specified is invalid"
        ),
        TAKE_PROFIT_ON_FILL_CLIENT_ORDER_TAG_INVALID(
                "The Take Profit on fill client Order " +
                        "tag specified is invalid"
        ),
        /**
         * Not the same constant as TRADE_NOT_FOUND (12) or NO_SUCH_TRADE; a comparison against one
         * of them does not match the others.
         */
        TRADE_DOESNT_EXIST("The Trade specified does not exist"),
        /**
         * Not the same constant as ORDER_NOT_FOUND (11), which has a numeric code, while this one
         * reports -1.
         */
        ORDER_DOESNT_EXIST("The Order specified does not exist"),
        CLIENT_TRADE_ID_INVALID("The client Trade ID specified is invalid"),
        REPLACING_TRADE_ID_INVALID("The replacing Order refers to a different Trade than the Order that is being replaced."),
        CLIENT_ORDER_ID_INVALID("The client Order ID specified is invalid"),
        TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_ID_INVALID(
                "The Trailing Stop Loss on fill client " +
                        "Order ID specified is invalid"
        ),
        STOP_LOSS_ON_FILL_CLIENT_ORDER_ID_INVALID(
                "The Stop Loss on fill client Order ID " +
                        "specified is invalid"
        ),
        TAKE_PROFIT_ON_FILL_CLIENT_ORDER_ID_INVALID(
                "The Take Profit on fill client Order " +
                        "ID specified is invalid"
        ),
        CLOSE_TRADE_TYPE_MISSING(
                "The request to close a Trade does not " +
                        "specify a full or parital close"
        ),
        CLOSE_TRADE_UNITS_EXCEED_TRADE_SIZE(
                "The request to partially close a Trade " +
                        "specifies a number of units that exceeds the current size " +
                        "of the given Trade"
        ),
        CLOSE_TRADE_PARTIAL_UNITS_MISSING(
                "The request to close a Trade partially " +
                        "did not specify the number of units to close"
        ),
        MARGIN_RATE_INVALID(
                "The margin rate provided is invalid"
        ),
        MARGIN_RATE_WOULD_TRIGGER_CLOSEOUT(
                "The margin rate provided would " +
                        "cause an immediate margin closeout"
        ),
        CLIENT_TRADE_COMMENT_INVALID(
                "The client Trade comment is invalid"
        ),
        CLIENT_ORDER_COMMENT_INVALID(
                "The client Order comment specified " +
                        "is invalid"
        ),
        TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_COMMENT_INVALID(
                "The Trailing Stop Loss on fill client " +
                        "Order comment specified is invalid"
        ),
        STOP_LOSS_ON_FILL_CLIENT_ORDER_COMMENT_INVALID(
                "The Stop Loss on fill client Order " +
                        "comment specified is invalid"
        ),
        TAKE_PROFIT_ON_FILL_CLIENT_ORDER_COMMENT_INVALID(
                "The Take Profit on fill client Order " +
                        "comment specified is invalid"
        ),
        CLIENT_EXTENSIONS_DATA_MISSING(
                "Neither Order nor Trade on Fill client " +
                        "extensions were provided for modification"
        ),
        /**
         * Its text is exactly the same as ADMIN_CONFIGURE_DATA_MISSING's, so the two cannot be
         * told apart by getMessage(); compare the constants.
         */
        CLIENT_CONFIGURE_DATA_MISSING(
                "No configuration parameters provided"
        ),
        MARKUP_GROUP_ID_INVALID(
                "The markup group ID provided is invalid"
        ),
        CLIENT_TRADE_TAG_INVALID(
                "The client Trade tag specified is invalid"
        ),
        PENDING_ORDERS_ALLOWED_EXCEEDED(
                "Creating the Order would result in the " +
                        "maximum number of allowed pending Orders being exceeded"
        ),
        /**
         * Shares its exact text with ORDER_FILL_POSITION_ACTION_MISSING, and both report -1, so
         * only the constant itself or name() tells them apart.
         */
        ORDER_PARTIAL_FILL_OPTION_MISSING(
                "The OrderFillPositionAction field has not been specified"
        ),
        /**
         * The text spans three literals. Here the separating space sits at the start of the second
         * literal (" TimeInForce") rather than at the end of the first, so either side can carry
         * the space, but exactly one must.
         */
        ORDER_PARTIAL_FILL_OPTION_INVALID(
                "The OrderFillPositionAction specified " +
                        "is invalid. Sample reasons for this: PARTIAL_FILL with" +
                        " TimeInForce of FOK PARTIAL_FILL_REISSUE with TimeInForce of FOK or IOC"
        ),
        INVALID_REISSUE_IMMEDIATE_PARTIAL_FILL(
                "When attempting to reissue an order (currently only a " +
                        "MarketIfTouched) that was immediately partially filled, it is not possible to create a " +
                        "correct pending Order."
        ),
        POSITION_AGGREGATION_MODE_INVALID(
                "The PositionAggregationMode provided is not supported/valid."
        ),
        ORDERS_ON_FILL_DUPLICATE_CLIENT_ORDER_IDS(
                "Multiple Orders on fill share the " +
                        "same client Order ID"
        ),
        TRADE_ON_FILL_CLIENT_EXTENSIONS_NOT_SUPPORTED(
                "The Order does not support Trade on fill client extensions because it cannot create a " +
                        "new Trade"
        ),
        TRADE_IDENTIFIER_INCONSISTENCY(
                "The Trade ID and client Trade ID specified " +
                        "do not identify the same Trade"
        ),
        ORDER_IDENTIFIER_INCONSISTENCY(
                "The Order ID and client Order ID specified " +
                        "do not identify the same Order"
        ),
        ORDER_ID_UNSPECIFIED(
                "Neither the Order ID nor client Order ID " +
                        "are specified"
        ),
        TRADE_ID_UNSPECIFIED(
                "Neither the Trade ID nor client Trade ID " +
                        "are specified"
        ),
        REPLACING_ORDER_INVALID("The Order to be replaced has a different type than the replacing Order."),
        ONE_CANCELS_ALL_ORDER_ORDER_IDS_INVALID(
                "The list or Order IDs provided for a " +
                        "One Cancels All Order are invalid"
        ),
        ORDER_FILL_POSITION_ACTION_MISSING(
                "The OrderFillPositionAction field has not been specified"
        ),
        ORDER_FILL_POSITION_ACTION_INVALID(
                "The OrderFillPositionAction specified " +
                        "is invalid"
        ),
        ADMIN_CONFIGURE_DATA_MISSING(
                "No configuration parameters provided"
        ),
        NO_SUCH_TRADE(
                "No such trade"
        ),
        TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED(
                "You cannot specify both the price " +
                        "and distance fields for a Take Profit."
        ),
        TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING(
                "You must specify either the price " +
                        "or the distance field for a Take Profit."
        ),
        TAKE_PROFIT_ON_FILL_DISTANCE_INVALID("The distance specified for the Take Profit is invalid."),
        TAKE_PROFIT_ON_FILL_DISTANCE_PRECISION_EXCEEDED(
                "The distance specified for the " +
                        "Take Profit is too precise."
        ),
        /**
         * Has the same text as TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED, and the
         * BOTH_MISSING pair that follows also repeats
         * TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING word for word.
         */
        TAKE_PROFIT_ON_FILL_PRICE_AND_DISTANCE_BOTH_SPECIFIED(
                "You cannot specify both the price " +
                        "and distance fields for a Take Profit."
        ),
        TAKE_PROFIT_ON_FILL_PRICE_AND_DISTANCE_BOTH_MISSING(
                "You must specify either the price " +
                        "or the distance field for a Take Profit."
        ),
        TAKE_PROFIT_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED(
                "The distance specified for the Take Profit " +
                        "exceeds the maximum allowed for the current account."
        ),
        STOP_LOSS_ON_FILL_REQUIRED("A Stop Loss is required."),
        STOP_LOSS_ORDER_GUARANTEED_REQUIRED(
                "Your Stop Loss must be a Guaranteed " +
                        "Stop Loss with the current account."
        ),
        STOP_LOSS_ORDER_GUARANTEED_PRICE_WITHIN_SPREAD(
                "The Guaranteed Stop Loss order price " +
                        "is within the spread."
        ),
        STOP_LOSS_ORDER_GUARANTEED_NOT_ALLOWED(
                "Guaranteed Stop Loss is not permitted " +
                        "for the specified instrument with the current account"
        ),
        STOP_LOSS_ORDER_GUARANTEED_HALTED_CREATE_VIOLATION(
                "Guaranteed Stop Loss cannot be " +
                        "specified while the market is halted."
        ),
        STOP_LOSS_ORDER_GUARANTEED_HALTED_TIGHTEN_VIOLATION(
                "Tightening of Guaranteed Stop Loss " +
                        "is not permitted while the market is halted."
        ),
        STOP_LOSS_ORDER_GUARANTEED_HEDGING_NOT_ALLOWED(
                "You cannot create a Guaranteed Stop " +
                        "Loss for a hedged trade or position with the current account."
        ),
        STOP_LOSS_ORDER_GUARANTEED_MINIMUM_DISTANCE_NOT_MET(
                "The trigger price for the Guaranteed " +
                        "Stop Loss is too close to the current market price."
        ),
        STOP_LOSS_ORDER_NOT_CANCELABLE(
                "You cannot cancel a Stop Loss " +
                        "with the current account."
        ),
        STOP_LOSS_ORDER_NOT_REPLACEABLE(
                "You cannot replace a Stop Loss " +
                        "with the current account."
        ),
        STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_EXCEEDED(
                "The Guaranteed Stop Loss exceeds " +
                        "the maximum allowed for your account."
        ),
        STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED(
                "You cannot specify both the price " +
                        "and distance fields for a Stop Loss."
        ),
        STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING(
                "You must specify either the price " +
                        "or the distance field for a Stop Loss."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_REQUIRED(
                "A Guaranteed Stop Loss is required."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_NOT_ALLOWED(
                "You cannot create a Guaranteed " +
                        "Stop Loss with the current account."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_MINIMUM_DISTANCE_NOT_MET(
                "The trigger price for the Guaranteed " +
                        "Stop Loss is too close to the current price."
        ),
        /**
         * Same text as STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_EXCEEDED, which differs only
         * in the ORDER versus ON_FILL part of its name.
         */
        STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_EXCEEDED(
                "The Guaranteed Stop Loss exceeds " +
                        "the maximum allowed for your account."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_HEDGING_NOT_ALLOWED(
                "You cannot create a Guaranteed Stop " +
                        "Loss for a hedged trade or position with the current account."
        ),
        STOP_LOSS_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED(
                "The Stop Loss for the specified order " +
                        "would have a zero or negative price."
        ),
        STOP_LOSS_ON_FILL_REQUIRED_FOR_PENDING_ORDER("You must specify a Guaranteed Stop Loss for pending orders."),
        STOP_LOSS_ON_FILL_DISTANCE_INVALID("The distance specified for the Stop Loss is invalid."),
        STOP_LOSS_ON_FILL_DISTANCE_PRECISION_EXCEEDED("The distance specified for the Stop Loss is too precise."),
        /**
         * This and the next constant repeat the text of
         * STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED and
         * STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING, so stop-loss price/distance errors from
         * the ORDER and ON_FILL paths look the same through getMessage().
         */
        STOP_LOSS_ON_FILL_PRICE_AND_DISTANCE_BOTH_SPECIFIED(
                "You cannot specify both the " +
                        "price and distance fields for a Stop Loss."
        ),
        STOP_LOSS_ON_FILL_PRICE_AND_DISTANCE_BOTH_MISSING(
                "You must specify either the price " +
                        "or the distance field for a Stop Loss."
        ),
        COMMISSION_GROUP_ID_INVALID("The specified commission group is invalid."),
        ACCOUNT_RISK_GROUP_ID_INVALID("The specified account risk group is invalid."),
        ACCOUNT_POSITION_VALUE_LIMIT_EXCEEDED(
                "Filling the order would cause the " +
                        "maximum position value allowed for the account to be exceeded. The order has " +
                        "been cancelled as a result."
        ),
        INSTRUMENT_BID_REDUCE_ONLY(
                "Filling the order would require the " +
                        "creation of a short trade, however the instrument is configured such that " +
                        "orders being filled using bid prices can only reduce existing positions. New " +
                        "short positions cannot be created, but existing long positions may be reduced " +
                        "or closed."
        ),
        INSTRUMENT_ASK_REDUCE_ONLY(
                "Filling the order would require the " +
                        "creation of a long trade, however the instrument is configured such that " +
                        "orders being filled using ask prices can only reduce existing positions. New " +
                        "long positions cannot be created, but existing long positions may be reduced " +
                        "or closed."
        ),
        INSTRUMENT_BID_HALTED(
                "Filling the order would require using the " +
                        "bid, however the instrument is configured such that the bids are halted, and " +
                        "so no short orders may be filled."
        ),
        INSTRUMENT_ASK_HALTED(
                "Filling the order would require using the ask, however the " +
                        "instrument is configured such that the asks are halted, and so no long orders " +
                        "may be filled."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_BID_HALTED(
                "Filling the Order would result in the " +
                        "creation of a Guaranteed Stop Loss Order (GSLO). Since the trade is long the GSLO " +
                        "would be short, however the bid side is currently halted. GSLOs cannot be created " +
                        "in this situation."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_ASK_HALTED(
                "Filling the Order would result in the " +
                        "creation of a Guaranteed Stop Loss Order (GSLO). Since the trade is short the " +
                        "GSLO would be long, however the ask side is currently halted. GSLOs cannot be " +
                        "created in this situation."
        ),
        HEDGING_GSLO_VIOLATION(
                "Filling the Order would result in " +
                        "the creation of a Trade, however there already exists an opposing (hedged) Trade " +
                        "that has a guaranteed Stop Loss Order attached to it. Guaranteed Stop Loss " +
                        "Orders cannot be combined with hedged positions."
        ),
        GUARANTEED_STOP_LOSS_ON_FILL_HEDGING_NOT_ALLOWED(
                "Hedged positions are not " +
                        "permitted to have Guaranteed Stop Losses in opposite directions"
        ),
        ACCOUNT_NEW_POSITIONS_LOCKED(
                "Existing positions can only be reduced " +
                        "for this account. You can\u2019t extend them or open new ones.\\nPlease contact us " +
                        "for support."
        ),
        /**
         * A separate constant from INSTRUMENT_HALTED (24); it is text-only and reports -1.
         */
        MARKET_HALTED("This market has been halted"),
        /**
         * This constant and the next four all carry the same sentence, so a UI that shows
         * getMessage() cannot tell which FIFO safeguard fired; the constant itself keeps that
         * distinction.
         */
        FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION(
                "Filling the order is " +
                        "against the FIFO requirement."
        ),
        FIFO_VIOLATION_SAFEGUARD_VIOLATION(
                "Filling the order is " +
                        "against the FIFO requirement."
        ),
        TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD(
                "Filling the order is " +
                        "against the FIFO requirement."
        ),
        STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD(
                "Filling the order is " +
                        "against the FIFO requirement."
        ),
        TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD(
                "Filling the order is " +
                        "against the FIFO requirement."
        ),

        STOP_LOSS_ON_FILL_GUARANTEED_DISTANCE_INVALID(
                "The distance specified for the " +
                        "Guaranteed Stop Loss is invalid."
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_PRICE_DISTANCE_MAXIMUM_EXCEEDED(
                "The Guaranteed Stop Loss for the " +
                        "specified order would have a zero or negative price"
        ),
        STOP_LOSS_ORDER_GUARANTEED_NOT_CANCELABLE(
                "Guaranteed Stop Loss cannot " +
                        "be removed."
        ),
        STOP_LOSS_ORDER_GUARANTEED_NOT_REPLACEABLE(
                "Guaranteed Stop Loss " +
                        "cannot be modified"
        ),
        STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_VOLUME_EXCEEDED(
                "The number of units specified " +
                        "exceeds the liquidity available within the Guaranteed Stop Loss price range"
        ),
        STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_PRICE_RANGE_EXCEEDED(
                "The Guaranteed Stop Loss " +
                        "specified exceeds the maximum Guaranteed Stop Loss price range"
        ),
        STOP_LOSS_ORDER_GUARANTEED_VIOLATE_FIFO(
                "The Guaranteed Stop Loss " +
                        "specified would cause the trade to be in FIFO violation"
        ),
        /**
         * This and the next constant repeat the texts of
         * STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_VOLUME_EXCEEDED and
         * ..._PRICE_RANGE_EXCEEDED, pairing ORDER and ON_FILL variants under the same wording.
         */
        STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_VOLUME_EXCEEDED(
                "The number of units specified " +
                        "exceeds the liquidity available within the Guaranteed Stop Loss price range"
        ),
        STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_PRICE_RANGE_EXCEEDED(
                "The Guaranteed Stop Loss " +
                        "specified exceeds the maximum Guaranteed Stop Loss price range"
        ),
        ORDER_CANCEL_WOULD_TRIGGER_CLOSEOUT(
                "Removal of stop conditions will cause an immediate margin closeout"
        ),
        /**
         * The codes from here on come in consecutive pairs: 16043/16044, 2038/2039, 4037/4038 and
         * 5017/5018. In each pair the lower number is the MUTUALLY_EXCLUSIVE variant and the next
         * number is the GSLO_EXCLUDES_OTHERS variant. They sit well apart from the 0 to 412 values
         * used above.
         */
        GUARANTEED_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION(
                16043,
                "The GuaranteedStopLoss Order would be in violation of the risk " +
                        "management Order mutual exclusivity configuration specifying that only one risk " +
                        "management Order can be attached to a Trade."
        ),
        GUARANTEED_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION(
                16044,
                "The GuaranteedStopLoss Order would be in violation of the risk management Order mutual " +
                        "exclusivity configuration specifying that if a GSLO is already attached to a " +
                        "Trade, no other risk management Order can be attached to the same Trade."
        ),
        ORDERS_ON_FILL_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION(
                2038,
                "The Orders on fill would be in violation of the risk " +
                        "management Order mutual exclusivity configuration specifying that only one risk " +
                        "management Order can be attached to a Trade."
        ),
        ORDERS_ON_FILL_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION(
                2039,
                "The Orders on fill would be in violation of the " +
                        "risk management Order mutual exclusivity configuration specifying that if a GSLO " +
                        "is already attached to a Trade, no other risk management Order can be attached " +
                        "to the same Trade."
        ),
        STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION(
                4037,
                "The StopLoss Order would be in violation of the risk management " +
                        "Order mutual exclusivity configuration specifying that only one risk management " +
                        "Order can be attached to a Trade."
        ),
        STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION(
                4038,
                "The StopLoss Order would be in violation of the risk " +
                        "management Order mutual exclusivity configuration specifying that if a GSLO is " +
                        "already attached to a Trade, no other risk management Order can be attached to " +
                        "the same Trade."
        ),
        TRAILING_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION(
                5017,
                "The Trailing Stop Loss Order would be " +
                        "in violation of the risk management Order mutual exclusivity configuration specifying " +
                        "that only one risk management Order can be attached to a Trade."
        ),
        TRAILING_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION(
                5018,
                "The Trailing Stop Loss Order would be " +
                        "in violation of the risk management Order mutual exclusivity configuration specifying " +
                        "that if a GSLO is already attached to a Trade, no other risk management " +
                        "Order can be attached to the same Trade."
        ),

        /**
         * The semicolon after this constant ends the list. A constant added after it must take the
         * semicolon along, and it also has to be added by hand to getAllCodes. This constant
         * reports -1, unlike RATE_LIMIT.
         */
        TOO_MANY_REQUESTS("There have been too many requests from your mobile application. " +
                "Please try again at a later time."
        );

        /**
         * Set once per constant by one of the two constructors: -1 for text-only constants,
         * otherwise the explicit value. Every explicit value in this enum is 0 or greater, so -1
         * never clashes with a real code.
         */
        private final int mCode;
        /**
         * Default text tied to the constant. It is separate from the detail message an
         * FxClientError carries, which callers pass in themselves and which Exception.getMessage
         * returns.
         */
        private final String mMessage;

        /**
         * Enum constructors are implicitly private, so both are reachable only from the constant
         * list above. Choosing this overload is what marks a constant as having no numeric code.
         */
        ErrorCode(String message) {
            // Codes given without a numeric value use -1
            mCode = -1;
            mMessage = message;
        }

        /**
         * No range or uniqueness check is made on code, so keeping explicit codes distinct is up
         * to whoever edits the list; at present no two explicit codes repeat.
         */
        ErrorCode(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        /**
         * Builds a new array on each call from a hand-written list instead of values(). Callers
         * may therefore reorder or overwrite the result without affecting later calls, but a new
         * constant appears in the result only once it is also typed into this list.
         */
        public static ErrorCode[] getAllCodes() {
            // The list starts in declaration order: index 5 is SERVICE_UNAVAILABLE, whose code is
            // 6, so an index into this array and getCode() are not interchangeable.
            return new ErrorCode[]{
                    UNKNOWN,
                    INVALID_ARGUMENT,
                    MISSING_ARGUMENT,
                    AUTHORIZATION_REQUIRED,
                    TOKEN_UNAUTHORIZED,
                    SERVICE_UNAVAILABLE,
                    METHOD_NOT_ALLOWED,
                    INVALID_ACCESS_TOKEN,
                    INVALID_CURRENCY,
                    UNEXPECTED_RESPONSE,
                    ORDER_NOT_FOUND,
                    TRADE_NOT_FOUND,
                    TRANSACTION_NOT_FOUND,
                    POSITION_NOT_FOUND,
                    MAX_OPEN_TRADES,
                    MAX_OPEN_ORDERS,
                    FLAGGED_FOR_MARGIN_CLOSE,
                    INVALID_PRECISION,
                    INSUFFICIENT_LIQUIDITY,
                    ACCOUNT_IN_MARGIN_CALL,
                    MAX_POSITION_CLOSE,
                    UPPER_BOUND_EXCEEDED,
                    LOWER_BOUND_EXCEEDED,
                    INSTRUMENT_HALTED,
                    ACCOUNT_NOT_TRADABLE,
                    FIFO,
                    INVALID_STOPLOSS,
                    INVALID_TAKEPROFIT,
                    INVALID_INSTRUMENT,
                    RATE_LIMIT,
                    BAD_GATEWAY,
                    INVALID_USERNAME,
                    INVALID_DATETIME,
                    GATEWAY_TIMEOUT,
                    INVALID_CREDENTIALS,
                    ACCOUNT_BUSY,
                    INSUFFICIENT_MARGIN,
                    NO_NETWORK_CONNECTION,
                    FORBIDDEN,
                    CONFLICT,
                    SIGNAL_QUANTITY_EXCEEDED_LIMIT,
                    NEED_OTP,
                    NEED_OTP_VERIFICATION,
                    REDIRECT_TO_URL,
                    INTERNAL_SERVER_ERROR,
                    CLOSEOUT_POSITION_REJECT,
                    CLOSEOUT_POSITION_PARTIAL_UNITS_MISSING,
                    CLOSEOUT_POSITION_INCOMPLETE_SPECIFICATION,
                    CLOSEOUT_POSITION_DOESNT_EXIST,
                    CLOSEOUT_POSITION_UNITS_EXCEED_POSITION_SIZE,
                    TRIGGER_CONDITION_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_TRIGGER_CONDITION_INVALID,
                    STOP_LOSS_ON_FILL_TRIGGER_CONDITION_INVALID,
                    TAKE_PROFIT_ON_FILL_TRIGGER_CONDITION_INVALID,
                    TRIGGER_CONDITION_MISSING,
                    TRAILING_STOP_LOSS_ON_FILL_TRIGGER_CONDITION_MISSING,
                    STOP_LOSS_ON_FILL_TRIGGER_CONDITION_MISSING,
                    TAKE_PROFIT_ON_FILL_TRIGGER_CONDITION_MISSING,
                    STOP_LOSS_ON_FILL_PRICE_INVALID,
                    TAKE_PROFIT_ON_FILL_PRICE_INVALID,
                    STOP_LOSS_ON_FILL_PRICE_MISSING,
                    TAKE_PROFIT_ON_FILL_PRICE_MISSING,
                    TRAILING_STOP_LOSS_ORDER_ALREADY_EXISTS,
                    STOP_LOSS_ORDER_ALREADY_EXISTS,
                    TAKE_PROFIT_ORDER_ALREADY_EXISTS,
                    CLIENT_TRADE_ID_ALREADY_EXISTS,
                    CLIENT_ORDER_ID_ALREADY_EXISTS,
                    INSTRUMENT_NOT_TRADEABLE,
                    INSTRUMENT_PRICE_UNKNOWN,
                    INSTRUMENT_UNKNOWN,
                    INSTRUMENT_MISSING,
                    UNITS_MISSING,
                    UNITS_INVALID,
                    UNITS_MIMIMUM_NOT_MET,
                    UNITS_LIMIT_EXCEEDED,
                    UNITS_PRECISION_EXCEEDED,
                    PRICE_INVALID,
                    PRICE_MISSING,
                    PRICE_DISTANCE_MISSING,
                    TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MISSING,
                    PRICE_DISTANCE_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_INVALID,
                    PRICE_DISTANCE_MAXIMUM_EXCEEDED,
                    TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED,
                    PRICE_DISTANCE_MINIMUM_NOT_MET,
                    TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_MINIMUM_NOT_MET,
                    PRICE_PRECISION_EXCEEDED,
                    PRICE_DISTANCE_PRECISION_EXCEEDED,
                    TRAILING_STOP_LOSS_ON_FILL_PRICE_DISTANCE_PRECISION_EXCEEDED,
                    STOP_LOSS_ON_FILL_PRICE_PRECISION_EXCEEDED,
                    TAKE_PROFIT_ON_FILL_PRICE_PRECISION_EXCEEDED,
                    TIME_IN_FORCE_GTD_TIMESTAMP_IN_PAST,
                    TRAILING_STOP_LOSS_ON_FILL_GTD_TIMESTAMP_IN_PAST,
                    STOP_LOSS_ON_FILL_GTD_TIMESTAMP_IN_PAST,
                    TAKE_PROFIT_ON_FILL_GTD_TIMESTAMP_IN_PAST,
                    TIME_IN_FORCE_MISSING,
                    TRAILING_STOP_LOSS_ON_FILL_TIME_IN_FORCE_MISSING,
                    STOP_LOSS_ON_FILL_TIME_IN_FORCE_MISSING,
                    TAKE_PROFIT_ON_FILL_TIME_IN_FORCE_MISSING,
                    TIME_IN_FORCE_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_TIME_IN_FORCE_INVALID,
                    STOP_LOSS_ON_FILL_TIME_IN_FORCE_INVALID,
                    TAKE_PROFIT_ON_FILL_TIME_IN_FORCE_INVALID,
                    TIME_IN_FORCE_GTD_TIMESTAMP_MISSING,
                    TRAILING_STOP_LOSS_ON_FILL_GTD_TIMESTAMP_MISSING,
                    STOP_LOSS_ON_FILL_GTD_TIMESTAMP_MISSING,
                    TAKE_PROFIT_ON_FILL_GTD_TIMESTAMP_MISSING,
                    ACCOUNT_ORDER_CREATION_LOCKED,
                    INSUFFICIENT_FUNDS,
                    FUNDING_REASON_MISSING,
                    AMOUNT_MISSING,
                    AMOUNT_INVALID,
                    ACCOUNT_WITHDRAWAL_LOCKED,
                    ACCOUNT_LOCKED,
                    ACCOUNT_DEPOSIT_LOCKED,
                    ACCOUNT_CONFIGURATION_LOCKED,
                    ALIAS_INVALID,
                    ACCOUNT_ORDER_CANCEL_LOCKED,
                    ACCOUNT_NOT_ACTIVE,
                    PRICE_BOUND_INVALID,
                    PRICE_BOUND_PRECISION_EXCEEDED,
                    CLIENT_ORDER_TAG_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_TAG_INVALID,
                    STOP_LOSS_ON_FILL_CLIENT_ORDER_TAG_INVALID,
                    TAKE_PROFIT_ON_FILL_CLIENT_ORDER_TAG_INVALID,
                    TRADE_DOESNT_EXIST,
                    ORDER_DOESNT_EXIST,
                    CLIENT_TRADE_ID_INVALID,
                    REPLACING_TRADE_ID_INVALID,
                    CLIENT_ORDER_ID_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_ID_INVALID,
                    STOP_LOSS_ON_FILL_CLIENT_ORDER_ID_INVALID,
                    TAKE_PROFIT_ON_FILL_CLIENT_ORDER_ID_INVALID,
                    CLOSE_TRADE_TYPE_MISSING,
                    CLOSE_TRADE_UNITS_EXCEED_TRADE_SIZE,
                    CLOSE_TRADE_PARTIAL_UNITS_MISSING,
                    MARGIN_RATE_INVALID,
                    MARGIN_RATE_WOULD_TRIGGER_CLOSEOUT,
                    CLIENT_TRADE_COMMENT_INVALID,
                    CLIENT_ORDER_COMMENT_INVALID,
                    TRAILING_STOP_LOSS_ON_FILL_CLIENT_ORDER_COMMENT_INVALID,
                    STOP_LOSS_ON_FILL_CLIENT_ORDER_COMMENT_INVALID,
                    TAKE_PROFIT_ON_FILL_CLIENT_ORDER_COMMENT_INVALID,
                    CLIENT_EXTENSIONS_DATA_MISSING,
                    CLIENT_CONFIGURE_DATA_MISSING,
                    MARKUP_GROUP_ID_INVALID,
                    CLIENT_TRADE_TAG_INVALID,
                    PENDING_ORDERS_ALLOWED_EXCEEDED,
                    ORDER_PARTIAL_FILL_OPTION_MISSING,
                    ORDER_PARTIAL_FILL_OPTION_INVALID,
                    INVALID_REISSUE_IMMEDIATE_PARTIAL_FILL,
                    POSITION_AGGREGATION_MODE_INVALID,
                    ORDERS_ON_FILL_DUPLICATE_CLIENT_ORDER_IDS,
                    TRADE_ON_FILL_CLIENT_EXTENSIONS_NOT_SUPPORTED,
                    TRADE_IDENTIFIER_INCONSISTENCY,
                    ORDER_IDENTIFIER_INCONSISTENCY,
                    ORDER_ID_UNSPECIFIED,
                    TRADE_ID_UNSPECIFIED,
                    REPLACING_ORDER_INVALID,
                    ONE_CANCELS_ALL_ORDER_ORDER_IDS_INVALID,
                    ORDER_FILL_POSITION_ACTION_MISSING,
                    ORDER_FILL_POSITION_ACTION_INVALID,
                    ADMIN_CONFIGURE_DATA_MISSING,
                    NO_SUCH_TRADE,
                    TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED,
                    TAKE_PROFIT_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING,
                    TAKE_PROFIT_ON_FILL_DISTANCE_INVALID,
                    TAKE_PROFIT_ON_FILL_DISTANCE_PRECISION_EXCEEDED,
                    TAKE_PROFIT_ON_FILL_PRICE_AND_DISTANCE_BOTH_SPECIFIED,
                    TAKE_PROFIT_ON_FILL_PRICE_AND_DISTANCE_BOTH_MISSING,
                    TAKE_PROFIT_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED,
                    STOP_LOSS_ON_FILL_REQUIRED,
                    STOP_LOSS_ORDER_GUARANTEED_REQUIRED,
                    STOP_LOSS_ORDER_GUARANTEED_PRICE_WITHIN_SPREAD,
                    STOP_LOSS_ORDER_GUARANTEED_NOT_ALLOWED,
                    STOP_LOSS_ORDER_GUARANTEED_HALTED_CREATE_VIOLATION,
                    STOP_LOSS_ORDER_GUARANTEED_HALTED_TIGHTEN_VIOLATION,
                    STOP_LOSS_ORDER_GUARANTEED_HEDGING_NOT_ALLOWED,
                    STOP_LOSS_ORDER_GUARANTEED_MINIMUM_DISTANCE_NOT_MET,
                    STOP_LOSS_ORDER_NOT_CANCELABLE,
                    STOP_LOSS_ORDER_NOT_REPLACEABLE,
                    STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_EXCEEDED,
                    STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_SPECIFIED,
                    STOP_LOSS_ORDER_PRICE_AND_DISTANCE_BOTH_MISSING,
                    STOP_LOSS_ON_FILL_GUARANTEED_REQUIRED,
                    STOP_LOSS_ON_FILL_GUARANTEED_NOT_ALLOWED,
                    STOP_LOSS_ON_FILL_GUARANTEED_MINIMUM_DISTANCE_NOT_MET,
                    STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_EXCEEDED,
                    STOP_LOSS_ON_FILL_GUARANTEED_HEDGING_NOT_ALLOWED,
                    STOP_LOSS_ON_FILL_PRICE_DISTANCE_MAXIMUM_EXCEEDED,
                    STOP_LOSS_ON_FILL_REQUIRED_FOR_PENDING_ORDER,
                    STOP_LOSS_ON_FILL_DISTANCE_INVALID,
                    STOP_LOSS_ON_FILL_DISTANCE_PRECISION_EXCEEDED,
                    STOP_LOSS_ON_FILL_PRICE_AND_DISTANCE_BOTH_SPECIFIED,
                    STOP_LOSS_ON_FILL_PRICE_AND_DISTANCE_BOTH_MISSING,
                    COMMISSION_GROUP_ID_INVALID,
                    ACCOUNT_RISK_GROUP_ID_INVALID,
                    ACCOUNT_POSITION_VALUE_LIMIT_EXCEEDED,
                    INSTRUMENT_BID_REDUCE_ONLY,
                    INSTRUMENT_ASK_REDUCE_ONLY,
                    INSTRUMENT_BID_HALTED,
                    INSTRUMENT_ASK_HALTED,
                    STOP_LOSS_ON_FILL_GUARANTEED_BID_HALTED,
                    STOP_LOSS_ON_FILL_GUARANTEED_ASK_HALTED,
                    HEDGING_GSLO_VIOLATION,
                    GUARANTEED_STOP_LOSS_ON_FILL_HEDGING_NOT_ALLOWED,
                    ACCOUNT_NEW_POSITIONS_LOCKED,
                    MARKET_HALTED,
                    FIFO_VIOLATION_SAFEGUARD_PARTIAL_CLOSE_VIOLATION,
                    FIFO_VIOLATION_SAFEGUARD_VIOLATION,
                    TAKE_PROFIT_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD,
                    STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD,
                    TRAILING_STOP_LOSS_ORDER_WOULD_VIOLATE_FIFO_VIOLATION_SAFEGUARD,
                    STOP_LOSS_ON_FILL_GUARANTEED_DISTANCE_INVALID,
                    STOP_LOSS_ON_FILL_GUARANTEED_PRICE_DISTANCE_MAXIMUM_EXCEEDED,
                    STOP_LOSS_ORDER_GUARANTEED_NOT_CANCELABLE,
                    STOP_LOSS_ORDER_GUARANTEED_NOT_REPLACEABLE,
                    STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_VOLUME_EXCEEDED,
                    STOP_LOSS_ORDER_GUARANTEED_LEVEL_RESTRICTION_PRICE_RANGE_EXCEEDED,
                    STOP_LOSS_ORDER_GUARANTEED_VIOLATE_FIFO,
                    STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_VOLUME_EXCEEDED,
                    STOP_LOSS_ON_FILL_GUARANTEED_LEVEL_RESTRICTION_PRICE_RANGE_EXCEEDED,
                    ORDER_CANCEL_WOULD_TRIGGER_CLOSEOUT,
                    GUARANTEED_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION,
                    GUARANTEED_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION,
                    ORDERS_ON_FILL_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION,
                    ORDERS_ON_FILL_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION,
                    STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION,
                    STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION,
                    TRAILING_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_MUTUALLY_EXCLUSIVE_VIOLATION,
                    TRAILING_STOP_LOSS_ORDER_RMO_MUTUAL_EXCLUSIVITY_GSLO_EXCLUDES_OTHERS_VIOLATION,
                    TOO_MANY_REQUESTS
            };
        }

        /**
         * Returns -1 for each constant built without a number. Because -1 is shared, callers that
         * branch on specific numbers should treat -1 as "no number" or compare the constants
         * directly.
         */
        public int getCode() {
            return mCode;
        }

        /**
         * The text is fixed per constant and the same for every FxClientError carrying it; for
         * TOO_MANY_REQUESTS it is the two sentences joined from its literals.
         */
        public String getMessage() {
            return mMessage;
        }
    }

    // endregion

    // region Private

    private final ErrorCode mCode;
    // Filled only through the five-argument constructor. The two shorter constructors pass null,
    // so getMoreInfo returns null for errors built with them.
    private final String mMoreInfo;
    // Held apart from the Throwable cause. The three-argument constructor stores the VolleyError
    // here but passes null as the cause, so getCause() returns null while getVolleyError() returns
    // the error.
    private final VolleyError mVolleyError;

    // endregion

    // region Properties

    public ErrorCode getCode() {
        // Returns the ErrorCode the constructor received; there is no null check, so this is null
        // if a caller passed null. Enum constants are singletons, so compare the result with ==
        // against a constant.
        return mCode;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public VolleyError getVolleyError() {
        // Null for errors made with the two-argument constructor or when null was passed.
        // Otherwise it is the same object the constructor received, since the field stores the
        // reference as given.
        return mVolleyError;
    }

    // endregion

    // region Ctors

    public FxClientError(ErrorCode code, String detailedMessage) {
        // Delegates with null moreInfo, cause and VolleyError, so only getCode() and the detail
        // message carry information.
        this(code, detailedMessage, null, null, null);
    }

    public FxClientError(ErrorCode code, String detailedMessage, VolleyError volleyError) {
        // Passes volleyError only in the last position, so it is not chained as the cause;
        // printStackTrace therefore prints no "Caused by" section for it.
        this(code, detailedMessage, null, null, volleyError);
    }

    // The constructor the other two call. throwable becomes the standard cause through Exception,
    // while volleyError is kept separately, so a caller can pass the same VolleyError as both to
    // have it returned by getCause() and by getVolleyError().
    public FxClientError(
            ErrorCode code,
            String detailedMessage,
            String moreInfo,
            Throwable throwable,
            VolleyError volleyError) {
        // Passing detailedMessage here makes it what getMessage() returns and what toString()
        // shows after the class name and a colon; for a null message, toString() shows the class
        // name alone.
        super(detailedMessage, throwable);

        // Each field is final and set once here, so none of them changes after construction.
        // Throwable still manages its own state, such as the stack trace, separately.
        mCode = code;
        mMoreInfo = moreInfo;
        mVolleyError = volleyError;
    }

    // endregion

    // region Public static

    public static ErrorCode getErrorCodeForStatus(int statusCode) {
        // Switches on the raw status. Only HTTP_FORBIDDEN (403) has a case, and it returns
        // FORBIDDEN.
        switch (statusCode) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ErrorCode.FORBIDDEN;
            // Every other status, for example 200, 404, 409 or 500, ends up here. Callers must
            // catch IllegalArgumentException or check for 403 before calling.
            default:
                // There are two spaces after the colon, so a status of 500 produces the message
                // "Unhandled status code:  500".
                throw new IllegalArgumentException("Unhandled status code:  " + statusCode);
        }
    }

    // endregion
}
