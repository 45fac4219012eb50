// Stand-in for the broker's trading API, for local runs and tests: the broker side of the
// stand-in server. It keeps users and their session tokens, accounts, pending orders, open trades,
// price alerts and every account's transaction history, fills orders at the moving market price,
// and works out positions, profit/loss and margin. One lock guards all of it.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;

import stubs.server.Market.Instrument;
import stubs.server.Market.Quote;
import stubs.server.TradingServer.ApiError;

final class Ledger {

    static final long TOKEN_LIFETIME_MS = 24L * 3600 * 1000;
    static final int MAX_OPEN_TRADES = 500;
    static final int MAX_OPEN_ORDERS = 500;
    /** Types of the pending (entry) orders a client places. */
    static final Set<String> ENTRY_TYPES = Set.of("MARKET_IF_TOUCHED", "LIMIT", "STOP");

    static final class User {
        String username, password, email, name;
        int division;
        long userId;
        final List<Account> accounts = new ArrayList<>();
        /** The user's profile documents (settings shared by the user's devices), by name. */
        final Map<String, Profile> profiles = new HashMap<>();
        boolean fifo() { return division == 1; }
    }

    /** A profile document and its revision: 0 until it is first written, then one more each write. */
    static final class Profile {
        com.fasterxml.jackson.databind.node.ObjectNode document = TradingServer.MAPPER.createObjectNode();
        long revision;
    }

    static final class Account {
        String id, alias, currency, server;
        boolean legacy, hedging, live;
        /**
         * financing is never changed in this stub, so it stays 0, unlike a broker's account, where
         * financing on open trades is charged or credited over time.
         */
        double balance, pl, financing, marginRate;
        long createdMs, lastTxId;
        User owner;
        final List<Trade> trades = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Txn> txns = new ArrayList<>();
        final List<Alert> alerts = new ArrayList<>();
        /** Signals on an indicator (an SMA), kept beside the price alerts and numbered with them. */
        final List<Signal> signals = new ArrayList<>();
    }

    /** A stop loss or take profit order attached to a trade. */
    static final class Dep {
        long id;
        double price;
        Dep(long id, double price) { this.id = id; this.price = price; }
    }

    /** A trailing stop attached to a trade: distance in price units, best price seen so far. */
    static final class Trailing {
        long id;
        double distance, extreme;
        Trailing(long id, double distance, double extreme) { this.id = id; this.distance = distance; this.extreme = extreme; }
        double level(boolean isLong) { return isLong ? extreme - distance : extreme + distance; }
    }

    static final class Trade {
        long id, openMs;
        Instrument inst;
        double price, realizedPL;
        int initialUnits, units;   // signed: negative is short
        Dep sl, tp;
        Trailing ts;
        boolean isLong() { return units > 0; }
    }

    static final class Order {
        long id, createMs, gtdMs;
        String type, tif;
        Instrument inst;
        int units;                 // signed
        double price;
        Double bound, sl, tp, ts;  // ts is a distance
        Long replaces;
        boolean triggerAbove;      // for MARKET_IF_TOUCHED: price was above the market when placed
    }

    static final class Alert {
        long id, createMs, expiryMs;
        Instrument inst;
        String priceType;          // bid, ask or mid
        double price;
        boolean above;
        String state = "ACTIVE";
        Long triggeredMs;
        Double triggeredPrice;
    }

    static final class Signal {
        long id, createMs;
        Instrument inst;
        String type, granularity;
        int period;
        String state = "ACTIVE";
    }

    record Closed(long tradeId, int units, double pl, double price) {}

    /** One entry of an account's history. Fields not used by the type stay null. */
    static final class Txn {
        long id, time;
        String type, reason;
        Instrument inst;
        int units;
        Double price, pl, balance, amount, sl, tp, ts, bound;
        Long orderId, tradeId, tradeOpened, replacesId, gtdMs;
        String tif, orderType;
        final List<Closed> closed = new ArrayList<>();
        Closed reduced;
    }

    /** Trade and order ids touched by the transactions after some id. */
    static final class Changes {
        final Set<Long> ordersCreated = new LinkedHashSet<>(), ordersCancelled = new LinkedHashSet<>(),
                ordersFilled = new LinkedHashSet<>(), ordersTriggered = new LinkedHashSet<>(),
                ordersUpdated = new LinkedHashSet<>(), tradesOpened = new LinkedHashSet<>(),
                tradesReduced = new LinkedHashSet<>(), tradesClosed = new LinkedHashSet<>(),
                tradesModified = new LinkedHashSet<>();
        final List<Txn> txns = new ArrayList<>();
    }

    /** A position, worked out from the open trades of one instrument. */
    static final class Position {
        Instrument inst;
        int longUnits, shortUnits;  // shortUnits is negative or 0
        double longAvg, shortAvg, longPL, shortPL, pl, margin;
        final List<Long> longIds = new ArrayList<>(), shortIds = new ArrayList<>();
    }

    record Summary(double unrealizedPL, double nav, double marginUsed, double marginAvailable,
                   double positionValue) {}

    private record Session(String username, long expiresMs) {}

    final Market market;
    final LongSupplier clock;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final JsonNode newUserTemplate;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1000001, nextLegacyAccount = 7000001;
    private long lastTickSecond;
    /** Fills per instrument, all accounts together (the "popular" ranking). */
    final Map<String, Integer> fillCounts = new HashMap<>();

    Ledger(Market market, JsonNode seed, LongSupplier clock) {
        this.market = market;
        this.clock = clock;
        this.newUserTemplate = seed.get("newUserAccounts");
        this.lastTickSecond = clock.getAsLong() / 1000;
        for (JsonNode userJson : seed.get("users")) {
            User user = addUser(userJson.get("username").asText(), userJson.get("password").asText(),
                    userJson.path("email").asText(""), userJson.path("name").asText(""), userJson.path("division").asInt(4));
            for (JsonNode accountJson : userJson.get("accounts")) addAccount(user, accountJson);
        }
    }

    long now() { return clock.getAsLong(); }

    // ---------------------------------------------------------------- users and sessions

    private User addUser(String username, String password, String email, String name, int division) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.email = email;
        u.name = name;
        u.division = division;
        u.userId = nextUserId++;
        users.put(username.toLowerCase(), u);
        return u;
    }

    private void addAccount(User u, JsonNode accountJson) {
        Account acc = new Account();
        acc.owner = u;
        acc.legacy = "legacy".equals(accountJson.path("version").asText());
        acc.id = acc.legacy ? String.valueOf(nextLegacyAccount++)
                : String.format("101-%03d-%d-%03d", u.division, u.userId, u.accounts.size() + 1); // 2nd segment: the division (FxAccount.getDivision)
        acc.alias = accountJson.path("alias").asText("Primary");
        acc.currency = accountJson.path("currency").asText("USD");
        acc.marginRate = accountJson.path("marginRate").asDouble(0.02);
        acc.hedging = accountJson.path("hedging").asBoolean(false);
        acc.live = accountJson.path("live").asBoolean(false);
        acc.server = accountJson.path("server").asText(null); // the gateway's server type, v20 unless given (e.g. MT5's "solnofen")
        acc.createdMs = now();
        u.accounts.add(acc);
        accounts.put(acc.id, acc);
        Txn create = newTxn(acc, "CREATE", acc.createdMs);
        create.reason = "NEW_ACCOUNT";
        create.balance = 0.0;
        deposit(acc, accountJson.path("balance").asDouble(0), "ACCOUNT_TRANSFER");
    }

    synchronized String login(String username, String password) {
        User u = username == null ? null : users.get(username.toLowerCase());
        if (u == null || !u.password.equals(password)) {
            throw new ApiError(401, 1, "Invalid username or password");
        }
        return newSession(u);
    }

    synchronized String newSession(User u) {
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        String token = HexFormat.of().formatHex(tokenBytes);
        sessions.put(token, new Session(u.username.toLowerCase(), now() + TOKEN_LIFETIME_MS));
        return token;
    }

    /** Adds a session for a token made elsewhere (the sign-in tokens). */
    synchronized void addSession(String token, User u) {
        sessions.put(token, new Session(u.username.toLowerCase(), now() + TOKEN_LIFETIME_MS));
    }

    synchronized void logout(String token) {
        sessions.remove(token);
    }

    /** The user a token belongs to; a missing, unknown or expired token is refused. */
    synchronized User user(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresMs < now()) {
            if (session != null) sessions.remove(token);
            throw new ApiError(403, 1, "Invalid or expired session token");
        }
        return users.get(session.username);
    }

    synchronized User userByName(String username) {
        return username == null ? null : users.get(username.toLowerCase());
    }

    synchronized User checkPassword(String username, String password) {
        User u = userByName(username);
        if (u == null || !u.password.equals(password)) throw new ApiError(401, 1, "Invalid username or password");
        return u;
    }

    synchronized User register(String username, String password, String email, String name) {
        if (username == null || !username.matches("[A-Za-z0-9_.@-]{3,40}") || users.containsKey(username.toLowerCase())) {
            throw new ApiError(400, 10, "invalid account");
        }
        if (password == null || password.length() < 6) throw new ApiError(400, 12, "Password must have at least 6 characters");
        User u = addUser(username, password, email == null ? "" : email, name == null ? username : name, 4);
        for (JsonNode accountJson : newUserTemplate) addAccount(u, accountJson);
        return u;
    }

    /** The user's account with this id; another user's or an unknown account is refused. */
    synchronized Account account(User u, String id) {
        Account a = id == null ? null : accounts.get(id.trim());
        if (a == null || a.owner != u) throw new ApiError(404, 4, "Account " + id + " not found for this user");
        return a;
    }

    // ---------------------------------------------------------------- transactions

    private Txn newTxn(Account a, String type, long time) {
        Txn t = new Txn();
        t.id = ++a.lastTxId;
        t.time = time;
        t.type = type;
        t.balance = a.balance;
        a.txns.add(t);
        return t;
    }

    synchronized List<Txn> txnsAfter(Account a, long afterId) {
        List<Txn> out = new ArrayList<>();
        for (Txn t : a.txns) if (t.id > afterId) out.add(t);
        return out;
    }

    synchronized Changes changesAfter(Account a, long afterId) {
        Changes changes = new Changes();
        for (Txn t : txnsAfter(a, afterId)) {
            changes.txns.add(t);
            switch (t.type) {
                case "MARKET_IF_TOUCHED_ORDER", "LIMIT_ORDER", "STOP_ORDER" -> changes.ordersCreated.add(t.id);
                case "STOP_LOSS_ORDER", "TAKE_PROFIT_ORDER", "TRAILING_STOP_LOSS_ORDER" -> {
                    changes.ordersCreated.add(t.id);
                    changes.tradesModified.add(t.tradeId);
                }
                case "ORDER_CANCEL" -> {
                    changes.ordersCancelled.add(t.orderId);
                    if (t.tradeId != null) changes.tradesModified.add(t.tradeId);
                }
                case "ORDER_UPDATE" -> changes.ordersUpdated.add(t.orderId);
                case "ORDER_FILL" -> {
                    if (t.orderType != null && ENTRY_TYPES.contains(t.orderType)) {
                        changes.ordersFilled.add(t.orderId);
                        changes.ordersTriggered.add(t.orderId);
                    }
                    if (t.tradeOpened != null) changes.tradesOpened.add(t.tradeOpened);
                    if (t.reduced != null) changes.tradesReduced.add(t.reduced.tradeId());
                    for (Closed cl : t.closed) changes.tradesClosed.add(cl.tradeId());
                }
                default -> { }
            }
        }
        return changes;
    }

    // ---------------------------------------------------------------- money

    synchronized Txn deposit(Account a, double amount, String reason) {
        if (!(amount > 0) || amount > 10_000_000) throw new ApiError(400, 12, "Invalid amount " + amount);
        a.balance = Market.round(a.balance + amount, 4);
        Txn t = newTxn(a, "TRANSFER_FUNDS", now());
        t.reason = reason;
        t.amount = amount;
        t.balance = a.balance;
        return t;
    }

    double rate(String from, String to) { return market.rate(from, to, now()); }

    private double tradePL(Account a, Trade t, Quote q) {
        double close = t.isLong() ? q.bid() : q.ask();
        return (close - t.price) * t.units * market.rate(t.inst.quoteCurrency(), a.currency, q.timeMs());
    }

    private double marginFor(Account a, Instrument i, long longUnits, long shortUnits, long time) {
        long units = Math.max(Math.abs(longUnits), Math.abs(shortUnits));
        return units * market.rate(i.baseCurrency(), a.currency, time) * Math.max(i.marginRate, a.marginRate);
    }

    synchronized List<Position> positions(Account a) {
        long time = now();
        Map<String, Position> map = new LinkedHashMap<>();
        for (Trade t : a.trades) {
            Position p = map.computeIfAbsent(t.inst.name, k -> { Position position = new Position(); position.inst = t.inst; return position; });
            double upl = tradePL(a, t, market.quote(t.inst, time));
            if (t.isLong()) {
                p.longAvg = (p.longAvg * p.longUnits + t.price * t.units) / (p.longUnits + t.units);
                p.longUnits += t.units;
                p.longPL += upl;
                p.longIds.add(t.id);
            } else {
                p.shortAvg = (p.shortAvg * -p.shortUnits + t.price * -t.units) / (-p.shortUnits - t.units);
                p.shortUnits += t.units;
                p.shortPL += upl;
                p.shortIds.add(t.id);
            }
            p.pl += t.realizedPL;
        }
        for (Position p : map.values()) {
            p.margin = marginFor(a, p.inst, p.longUnits, p.shortUnits, time);
        }
        return new ArrayList<>(map.values());
    }

    synchronized Summary summary(Account a) {
        double upl = 0, margin = 0, value = 0;
        long time = now();
        for (Position p : positions(a)) {
            upl += p.longPL + p.shortPL;
            margin += p.margin;
            value += (p.longUnits - p.shortUnits) * market.rate(p.inst.baseCurrency(), a.currency, time);
        }
        double nav = a.balance + upl;
        return new Summary(Market.round(upl, 4), Market.round(nav, 4), Market.round(margin, 4),
                Market.round(Math.max(0, nav - margin), 4), Market.round(value, 4));
    }

    /** Margin the account would use after units more of the instrument are filled (reduce first). */
    private double marginAfter(Account a, Instrument inst, int units, long time) {
        long longUnits = 0, shortUnits = 0;
        for (Trade t : a.trades) if (t.inst == inst) { if (t.isLong()) longUnits += t.units; else shortUnits += t.units; }
        double before = marginFor(a, inst, longUnits, shortUnits, time);
        if (units > 0) {
            long reduce = a.hedging ? 0 : Math.min(units, -shortUnits);
            shortUnits += reduce;
            longUnits += units - reduce;
        } else {
            long reduce = a.hedging ? 0 : Math.min(-units, longUnits);
            longUnits -= reduce;
            shortUnits += units + reduce;
        }
        return summary(a).marginUsed() - before + marginFor(a, inst, longUnits, shortUnits, time);
    }

    // ---------------------------------------------------------------- orders and fills

    /** Checks a stop loss / take profit against the price a trade of this side would open at. */
    private static void checkExits(boolean isLong, double reference, Double sl, Double tp, Double ts) {
        if (sl != null && (isLong ? sl >= reference : sl <= reference)) {
            throw new ApiError(400, 19, "Stop loss " + sl + " is on the wrong side of the price " + reference);
        }
        if (tp != null && (isLong ? tp <= reference : tp >= reference)) {
            throw new ApiError(400, 21, "Take profit " + tp + " is on the wrong side of the price " + reference);
        }
        if (ts != null && !(ts > 0)) throw new ApiError(400, 18, "Trailing stop distance must be positive");
    }

    private void checkUnits(Account a, Instrument inst, int units) {
        if (inst == null) throw new ApiError(400, 13, "Unknown instrument");
        if (units == 0) throw new ApiError(400, 14, "Units must not be zero");
        if (Math.abs((long) units) > inst.maxUnits) {
            throw new ApiError(400, 14, "Units exceed the maximum of " + inst.maxUnits + " for " + inst.name);
        }
    }

    /** Places a market order: filled at once at the current ask (buy) or bid (sell). */
    synchronized Txn[] marketOrder(Account a, Instrument inst, int units, Double bound, Double sl, Double tp, Double ts) {
        checkUnits(a, inst, units);
        long time = now();
        Quote q = market.quote(inst, time);
        double px = units > 0 ? q.ask() : q.bid();
        if (bound != null && (units > 0 ? px > bound : px < bound)) {
            throw new ApiError(400, 22, "Current price " + px + " is " + (units > 0 ? "above the upper" : "below the lower") + " bound " + bound);
        }
        checkExits(units > 0, units > 0 ? q.bid() : q.ask(), sl, tp, ts);
        double after = marginAfter(a, inst, units, time);
        Summary summary = summary(a);
        if (after > summary.nav() && after > summary.marginUsed()) {
            throw new ApiError(400, 8, "Insufficient margin: " + Market.round(after, 2) + " needed, NAV " + summary.nav());
        }
        if (a.trades.size() >= MAX_OPEN_TRADES) throw new ApiError(400, 68, "Maximum open trades reached");
        Txn create = newTxn(a, "MARKET_ORDER", time);
        create.reason = "CLIENT_ORDER";
        create.inst = inst;
        create.units = units;
        create.bound = bound;
        create.sl = sl;
        create.tp = tp;
        create.ts = ts;
        create.tif = "FOK";
        Txn fill = fill(a, inst, units, px, time, create.id, "MARKET", "MARKET_ORDER", null, sl, tp, ts);
        return new Txn[]{create, fill};
    }

    /**
     * Fills units at px: for an account without hedging, trades of the other side are reduced
     * first, oldest first (FIFO); what is left opens a new trade with its stop loss, take profit
     * and trailing stop. toClose, when given, are the only trades reduced and nothing opens.
     */
    private Txn fill(Account a, Instrument inst, int units, double px, long time, long orderId, String orderType,
                     String reason, List<Trade> toClose, Double sl, Double tp, Double ts) {
        Txn fill = newTxn(a, "ORDER_FILL", time);
        fill.orderId = orderId;
        fill.orderType = orderType;
        fill.reason = reason;
        fill.inst = inst;
        fill.units = units;
        fill.price = px;
        List<Trade> candidates = new ArrayList<>();
        if (toClose != null) candidates.addAll(toClose);
        else if (!a.hedging) {
            for (Trade t : a.trades) if (t.inst == inst && (t.units > 0) != (units > 0)) candidates.add(t);
            candidates.sort(Comparator.comparingLong(t -> t.id));
        }
        int remaining = units;
        double pl = 0;
        List<Trade> closedTrades = new ArrayList<>();
        for (Trade t : candidates) {
            if (remaining == 0) break;
            int reduceBy = Math.min(Math.abs(remaining), Math.abs(t.units));
            int sign = t.units > 0 ? 1 : -1;
            double tpl = Market.round((px - t.price) * sign * reduceBy * market.rate(inst.quoteCurrency(), a.currency, time), 4);
            pl += tpl;
            t.realizedPL += tpl;
            t.units -= sign * reduceBy;
            remaining += sign * reduceBy;
            Closed closed = new Closed(t.id, -sign * reduceBy, tpl, px);
            if (t.units == 0) {
                fill.closed.add(closed);
                closedTrades.add(t);
            } else {
                fill.reduced = closed;
            }
        }
        a.balance = Market.round(a.balance + pl, 4);
        a.pl = Market.round(a.pl + pl, 4);
        fill.pl = Market.round(pl, 4);
        fill.balance = a.balance;
        a.trades.removeAll(closedTrades);
        fillCounts.merge(inst.name, 1, Integer::sum);
        Trade opened = null;
        if (remaining != 0 && toClose == null) {
            opened = new Trade();
            opened.id = fill.id;
            opened.inst = inst;
            opened.price = px;
            opened.openMs = time;
            opened.units = opened.initialUnits = remaining;
            a.trades.add(opened);
            fill.tradeOpened = opened.id;
        }
        for (Trade t : closedTrades) cancelDependents(a, t, time, "LINKED_TRADE_CLOSED");
        if (opened != null) {
            if (sl != null) opened.sl = new Dep(depTxn(a, opened, "STOP_LOSS_ORDER", "ON_FILL", sl, time).id, sl);
            if (tp != null) opened.tp = new Dep(depTxn(a, opened, "TAKE_PROFIT_ORDER", "ON_FILL", tp, time).id, tp);
            if (ts != null) {
                Txn trailingOrder = depTxn(a, opened, "TRAILING_STOP_LOSS_ORDER", "ON_FILL", null, time);
                trailingOrder.ts = ts;
                opened.ts = new Trailing(trailingOrder.id, ts, px);
            }
        }
        return fill;
    }

    private Txn depTxn(Account a, Trade t, String type, String reason, Double price, long time) {
        Txn order = newTxn(a, type, time);
        order.reason = reason;
        order.tradeId = t.id;
        order.inst = t.inst;
        order.price = price;
        order.tif = "GTC";
        return order;
    }

    private void cancelDependents(Account a, Trade t, long time, String reason) {
        for (Long id : new Long[]{t.sl == null ? null : t.sl.id, t.tp == null ? null : t.tp.id, t.ts == null ? null : t.ts.id}) {
            if (id == null) continue;
            Txn cancel = newTxn(a, "ORDER_CANCEL", time);
            cancel.orderId = id;
            cancel.tradeId = t.id;
            cancel.reason = reason;
        }
    }

    synchronized Trade trade(Account a, long id) {
        for (Trade t : a.trades) if (t.id == id) return t;
        throw new ApiError(404, 11, "Trade " + id + " not found");
    }

    synchronized Order order(Account a, long id) {
        for (Order o : a.orders) if (o.id == id) return o;
        throw new ApiError(404, 11, "Order " + id + " not found");
    }

    /** Closes all of a trade (units 0) or part of it at the current price. */
    synchronized Txn closeTrade(Account a, long tradeId, int units) {
        Trade t = trade(a, tradeId);
        int count = units == 0 ? Math.abs(t.units) : units;
        if (count < 0 || count > Math.abs(t.units)) throw new ApiError(400, 14, "Units " + units + " exceed the trade's " + Math.abs(t.units));
        if (a.owner.fifo()) {
            for (Trade older : a.trades) {
                if (older.inst == t.inst && older.id < t.id) throw new ApiError(400, 53, "Trade " + older.id + " must be closed first (FIFO)");
            }
        }
        long time = now();
        Quote q = market.quote(t.inst, time);
        int closeUnits = t.isLong() ? -count : count;
        Txn create = newTxn(a, "MARKET_ORDER", time);
        create.reason = "TRADE_CLOSE";
        create.inst = t.inst;
        create.units = closeUnits;
        create.tradeId = t.id;
        return fill(a, t.inst, closeUnits, t.isLong() ? q.bid() : q.ask(), time, create.id, "MARKET",
                "MARKET_ORDER_TRADE_CLOSE", List.of(t), null, null, null);
    }

    /** Closes a side of a position (units: -1 all, 0 none, n that many) at the current price. */
    synchronized Txn[] closePosition(Account a, Instrument inst, int longUnits, int shortUnits) {
        if (inst == null) throw new ApiError(400, 13, "Unknown instrument");
        List<Trade> longs = new ArrayList<>(), shorts = new ArrayList<>();
        for (Trade t : a.trades) if (t.inst == inst) (t.isLong() ? longs : shorts).add(t);
        if (longs.isEmpty() && shorts.isEmpty()) throw new ApiError(404, 11, "No position in " + inst.name);
        if (longUnits == 0 && shortUnits == 0) throw new ApiError(400, 17, "Nothing to close");
        long time = now();
        Quote q = market.quote(inst, time);
        Txn[] out = new Txn[4];
        for (int side = 0; side < 2; side++) {
            List<Trade> trades = side == 0 ? longs : shorts;
            int want = side == 0 ? longUnits : shortUnits;
            if (want == 0 || trades.isEmpty()) continue;
            int held = 0;
            for (Trade t : trades) held += Math.abs(t.units);
            int count = want < 0 ? held : want;
            if (count > held) throw new ApiError(400, 58, "Units " + count + " exceed the position's " + held);
            int units = side == 0 ? -count : count;
            Txn create = newTxn(a, "MARKET_ORDER", time);
            create.reason = "POSITION_CLOSEOUT";
            create.inst = inst;
            create.units = units;
            out[side * 2] = create;
            out[side * 2 + 1] = fill(a, inst, units, side == 0 ? q.bid() : q.ask(), time, create.id, "MARKET",
                    "MARKET_ORDER_POSITION_CLOSEOUT", trades, null, null, null);
        }
        return out;
    }

    /**
     * Sets, replaces or removes a trade's stop loss, take profit and trailing stop. null leaves
     * one as it is, NaN removes it.
     */
    synchronized List<Txn> modifyTrade(Account a, long tradeId, Double sl, Double tp, Double ts) {
        Trade t = trade(a, tradeId);
        long time = now();
        Quote q = market.quote(t.inst, time);
        double ref = t.isLong() ? q.bid() : q.ask();
        checkExits(t.isLong(), ref, sl == null || sl.isNaN() ? null : sl, tp == null || tp.isNaN() ? null : tp,
                ts == null || ts.isNaN() ? null : ts);
        List<Txn> out = new ArrayList<>();
        if (sl != null) {
            if (t.sl != null) out.add(cancelDep(a, t, t.sl.id, sl.isNaN() ? "CLIENT_REQUEST" : "CLIENT_REQUEST_REPLACED", time));
            t.sl = null;
            if (!sl.isNaN()) {
                Txn depOrder = depTxn(a, t, "STOP_LOSS_ORDER", out.isEmpty() ? "CLIENT_ORDER" : "REPLACEMENT", sl, time);
                t.sl = new Dep(depOrder.id, sl);
                out.add(depOrder);
            }
        }
        if (tp != null) {
            boolean had = t.tp != null;
            if (had) out.add(cancelDep(a, t, t.tp.id, tp.isNaN() ? "CLIENT_REQUEST" : "CLIENT_REQUEST_REPLACED", time));
            t.tp = null;
            if (!tp.isNaN()) {
                Txn depOrder = depTxn(a, t, "TAKE_PROFIT_ORDER", had ? "REPLACEMENT" : "CLIENT_ORDER", tp, time);
                t.tp = new Dep(depOrder.id, tp);
                out.add(depOrder);
            }
        }
        if (ts != null) {
            boolean had = t.ts != null;
            if (had) out.add(cancelDep(a, t, t.ts.id, ts.isNaN() ? "CLIENT_REQUEST" : "CLIENT_REQUEST_REPLACED", time));
            t.ts = null;
            if (!ts.isNaN()) {
                Txn depOrder = depTxn(a, t, "TRAILING_STOP_LOSS_ORDER", had ? "REPLACEMENT" : "CLIENT_ORDER", null, time);
                depOrder.ts = ts;
                t.ts = new Trailing(depOrder.id, ts, ref);
                out.add(depOrder);
            }
        }
        return out;
    }

    private Txn cancelDep(Account a, Trade t, long orderId, String reason, long time) {
        Txn cancel = newTxn(a, "ORDER_CANCEL", time);
        cancel.orderId = orderId;
        cancel.tradeId = t.id;
        cancel.reason = reason;
        return cancel;
    }

    /** Places a pending order (MARKET_IF_TOUCHED, LIMIT or STOP). gtdMs 0 is good till cancelled. */
    synchronized Txn createOrder(Account a, String type, Instrument inst, int units, double price, Double bound,
                                 long gtdMs, Double sl, Double tp, Double ts, Long replaces, String reason) {
        if (!ENTRY_TYPES.contains(type)) throw new ApiError(400, 12, "Unsupported order type " + type);
        checkUnits(a, inst, units);
        if (!(price > 0)) throw new ApiError(400, 15, "Invalid order price " + price);
        long time = now();
        if (gtdMs != 0 && gtdMs <= time) throw new ApiError(400, 16, "Expiry is in the past");
        checkExits(units > 0, price, sl, tp, ts);
        if (a.orders.size() >= MAX_OPEN_ORDERS) throw new ApiError(400, 69, "Maximum open orders reached");
        Quote q = market.quote(inst, time);
        Order o = new Order();
        o.type = type;
        o.inst = inst;
        o.units = units;
        o.price = price;
        o.bound = bound;
        o.gtdMs = gtdMs;
        o.tif = gtdMs == 0 ? "GTC" : "GTD";
        o.sl = sl;
        o.tp = tp;
        o.ts = ts;
        o.replaces = replaces;
        o.createMs = time;
        o.triggerAbove = price > (units > 0 ? q.ask() : q.bid());
        Txn t = newTxn(a, type + "_ORDER", time);
        t.reason = reason;
        o.id = t.id;
        describe(t, o);
        a.orders.add(o);
        return t;
    }

    private static void describe(Txn t, Order o) {
        t.orderId = o.id;
        t.inst = o.inst;
        t.units = o.units;
        t.price = o.price;
        t.bound = o.bound;
        t.sl = o.sl;
        t.tp = o.tp;
        t.ts = o.ts;
        t.tif = o.tif;
        t.gtdMs = o.gtdMs == 0 ? null : o.gtdMs;
        t.replacesId = o.replaces;
        t.orderType = o.type;
    }

    synchronized Txn cancelOrder(Account a, long orderId, String reason) {
        Order o = order(a, orderId);
        a.orders.remove(o);
        Txn cancel = newTxn(a, "ORDER_CANCEL", now());
        cancel.orderId = o.id;
        cancel.reason = reason;
        cancel.inst = o.inst;
        cancel.units = o.units;
        return cancel;
    }

    /** Replaces an order the v20 way: the old one is cancelled and a new one (new id) placed. */
    synchronized Txn[] replaceOrder(Account a, long orderId, String type, Instrument inst, int units, double price,
                                    Double bound, long gtdMs, Double sl, Double tp, Double ts) {
        Order old = order(a, orderId);
        if (inst != old.inst) throw new ApiError(400, 12, "An order's instrument cannot change");
        a.orders.remove(old);
        try {
            createOrder(a, type, inst, units, price, bound, gtdMs, sl, tp, ts, old.id, "REPLACEMENT");
        } catch (ApiError e) {
            a.orders.add(old);
            throw e;
        }
        Txn created = a.txns.remove(a.txns.size() - 1);
        a.lastTxId--;
        Order placed = a.orders.remove(a.orders.size() - 1);
        Txn cancel = newTxn(a, "ORDER_CANCEL", now());
        cancel.orderId = old.id;
        cancel.reason = "CLIENT_REQUEST_REPLACED";
        created.id = placed.id = ++a.lastTxId;
        created.orderId = placed.id;
        a.txns.add(created);
        a.orders.add(placed);
        return new Txn[]{cancel, created};
    }

    /** Changes an order in place, keeping its id (the legacy way). null leaves a field as it is. */
    synchronized Txn changeOrder(Account a, long orderId, Integer units, Double price, Double bound, Long gtdMs,
                                 Double sl, Double tp, Double ts) {
        Order o = order(a, orderId);
        int newUnits = units == null ? o.units : (o.units > 0 ? Math.abs(units) : -Math.abs(units));
        checkUnits(a, o.inst, newUnits);
        double newPrice = price == null ? o.price : price;
        if (!(newPrice > 0)) throw new ApiError(400, 15, "Invalid order price " + newPrice);
        Double newSl = sl == null ? o.sl : sl.isNaN() ? null : sl;
        Double newTp = tp == null ? o.tp : tp.isNaN() ? null : tp;
        Double newTs = ts == null ? o.ts : ts.isNaN() ? null : ts;
        checkExits(newUnits > 0, newPrice, newSl, newTp, newTs);
        long newGtd = gtdMs == null ? o.gtdMs : gtdMs;
        if (newGtd != 0 && newGtd <= now()) throw new ApiError(400, 16, "Expiry is in the past");
        o.units = newUnits;
        o.price = newPrice;
        o.bound = bound == null ? o.bound : bound.isNaN() ? null : bound;
        o.gtdMs = newGtd;
        o.tif = newGtd == 0 ? "GTC" : "GTD";
        o.sl = newSl;
        o.tp = newTp;
        o.ts = newTs;
        Quote q = market.quote(o.inst, now());
        o.triggerAbove = o.price > (o.units > 0 ? q.ask() : q.bid());
        Txn t = newTxn(a, "ORDER_UPDATE", now());
        t.reason = "CLIENT_REQUEST";
        describe(t, o);
        return t;
    }

    // ---------------------------------------------------------------- price alerts

    synchronized Alert createAlert(Account a, Instrument inst, double price, String priceType, long expiryMs) {
        if (inst == null) throw new ApiError(400, 13, "Unknown instrument");
        if (!(price > 0)) throw new ApiError(400, 15, "Alert price must be greater than 0");
        String pt = priceType == null || priceType.isBlank() ? "mid" : priceType.toLowerCase();
        if (!Set.of("bid", "ask", "mid").contains(pt)) throw new ApiError(400, 12, "Unknown price type " + priceType);
        long time = now();
        if (expiryMs != 0 && expiryMs <= time) throw new ApiError(400, 16, "Expiry is in the past");
        long active = a.alerts.stream().filter(x -> x.state.equals("ACTIVE")).count();
        if (active >= 50) throw new ApiError(400, 69, "Maximum price alerts reached");
        Alert al = new Alert();
        al.id = nextAlertId(a);
        al.inst = inst;
        al.price = price;
        al.priceType = pt;
        al.expiryMs = expiryMs;
        al.createMs = time;
        al.above = price > value(al, market.quote(inst, time));
        a.alerts.add(al);
        return al;
    }

    synchronized Alert alert(Account a, long id) {
        for (Alert al : a.alerts) if (al.id == id && al.state.equals("ACTIVE")) return al;
        throw new ApiError(404, 11, "Price alert " + id + " not found");
    }

    synchronized Alert modifyAlert(Account a, long id, Double price, String priceType, Long expiryMs) {
        Alert al = alert(a, id);
        if (price != null && !(price > 0)) throw new ApiError(400, 15, "Alert price must be greater than 0");
        if (priceType != null && !Set.of("bid", "ask", "mid").contains(priceType.toLowerCase())) {
            throw new ApiError(400, 12, "Unknown price type " + priceType);
        }
        if (expiryMs != null && expiryMs != 0 && expiryMs <= now()) throw new ApiError(400, 16, "Expiry is in the past");
        if (price != null) al.price = price;
        if (priceType != null) al.priceType = priceType.toLowerCase();
        if (expiryMs != null) al.expiryMs = expiryMs;
        al.above = al.price > value(al, market.quote(al.inst, now()));
        return al;
    }

    private static long nextAlertId(Account a) {
        return Math.max(a.alerts.stream().mapToLong(x -> x.id).max().orElse(0),
                a.signals.stream().mapToLong(x -> x.id).max().orElse(0)) + 1;
    }

    /** Deletes the price alert or the signal with this id. */
    synchronized void deleteAlert(Account a, long id) {
        for (Signal sg : a.signals) {
            if (sg.id == id && sg.state.equals("ACTIVE")) {
                sg.state = "CANCELLED";
                return;
            }
        }
        alert(a, id).state = "CANCELLED";
    }

    /** A signal when the price crosses the simple moving average of period candles of the granularity. */
    synchronized Signal createSignal(Account a, Instrument inst, String type, String granularity, int period) {
        if (!"SMA".equals(type)) throw new ApiError(400, 12, "Unsupported signal type " + type);
        if (granularity == null || !Market.GRANULARITIES.containsKey(granularity)) throw new ApiError(400, 12, "Invalid granularity " + granularity);
        if (period < 2 || period > 200) throw new ApiError(400, 12, "Period must be between 2 and 200");
        if (a.signals.stream().filter(x -> x.state.equals("ACTIVE")).count() >= 50) throw new ApiError(400, 69, "Maximum signals reached");
        Signal sg = new Signal();
        sg.id = nextAlertId(a);
        sg.inst = inst;
        sg.type = type;
        sg.granularity = granularity;
        sg.period = period;
        sg.createMs = now();
        a.signals.add(sg);
        return sg;
    }

    // ---------------------------------------------------------------- profile documents

    synchronized Profile profile(User u, String name) {
        return u.profiles.computeIfAbsent(name, key -> new Profile());
    }

    /**
     * Writes a profile document: the whole document, or a JSON patch of it. The revision the
     * client read, when it names one, must be the one stored (empty stands for 0); else a conflict.
     */
    synchronized Profile writeProfile(User u, String name, String revision, JsonNode document, JsonNode patch) {
        Profile p = profile(u, name);
        if (revision != null && !(revision.isEmpty() ? "0" : revision).equals(String.valueOf(p.revision))) {
            throw new ApiError(409, 12, "Profile " + name + " is at revision " + p.revision + ", not " + revision);
        }
        JsonNode written = patch == null ? document : com.flipkart.zjsonpatch.JsonPatch.apply(patch, p.document);
        if (written == null || !written.isObject()) throw new ApiError(400, 12, "A profile document is a JSON object");
        p.document = (com.fasterxml.jackson.databind.node.ObjectNode) written;
        p.revision++;
        return p;
    }

    private static double value(Alert al, Quote q) {
        return switch (al.priceType) {
            case "bid" -> q.bid();
            case "ask" -> q.ask();
            default -> q.mid();
        };
    }

    // ---------------------------------------------------------------- the market moving on

    /**
     * Walks every second since the last call and fills what the prices crossed: pending orders
     * (or cancels them when expired, out of bounds or short of margin), stop losses, take profits,
     * trailing stops, and price alerts.
     */
    synchronized void tick() {
        long nowSecond = now() / 1000;
        long from = Math.max(lastTickSecond + 1, nowSecond - 600);
        for (long second = from; second <= nowSecond; second++) {
            for (Account a : accounts.values()) {
                if (!a.orders.isEmpty() || !a.trades.isEmpty() || !a.alerts.isEmpty()) step(a, second * 1000);
            }
        }
        lastTickSecond = Math.max(lastTickSecond, nowSecond);
    }

    private void step(Account a, long time) {
        Map<Instrument, Quote> quotes = new HashMap<>();
        for (Order o : new ArrayList<>(a.orders)) {
            Quote q = quotes.computeIfAbsent(o.inst, i -> market.quote(i, time));
            if (o.gtdMs != 0 && o.gtdMs <= time) {
                cancelAt(a, o, "TIME_IN_FORCE_EXPIRED", time);
                continue;
            }
            boolean buy = o.units > 0;
            double px = buy ? q.ask() : q.bid();
            boolean hit = switch (o.type) {
                case "LIMIT" -> buy ? px <= o.price : px >= o.price;
                case "STOP" -> buy ? px >= o.price : px <= o.price;
                default -> o.triggerAbove ? px >= o.price : px <= o.price;
            };
            if (!hit) continue;
            if (o.bound != null && (buy ? px > o.bound : px < o.bound)) {
                cancelAt(a, o, "BOUNDS_VIOLATION", time);
                continue;
            }
            double after = marginAfter(a, o.inst, o.units, time);
            Summary summary = summary(a);
            if (after > summary.nav() && after > summary.marginUsed()) {
                cancelAt(a, o, "INSUFFICIENT_MARGIN", time);
                continue;
            }
            a.orders.remove(o);
            fill(a, o.inst, o.units, px, time, o.id, o.type, o.type + "_ORDER", null, o.sl, o.tp, o.ts);
        }
        for (Trade t : new ArrayList<>(a.trades)) {
            if (!a.trades.contains(t)) continue;
            Quote q = quotes.computeIfAbsent(t.inst, i -> market.quote(i, time));
            double px = t.isLong() ? q.bid() : q.ask();
            String reason = null;
            long orderId = 0;
            if (t.ts != null) {
                t.ts.extreme = t.isLong() ? Math.max(t.ts.extreme, px) : Math.min(t.ts.extreme, px);
                double level = t.ts.level(t.isLong());
                if (t.isLong() ? px <= level : px >= level) { reason = "TRAILING_STOP_LOSS_ORDER"; orderId = t.ts.id; }
            }
            if (t.sl != null && (t.isLong() ? px <= t.sl.price : px >= t.sl.price)) { reason = "STOP_LOSS_ORDER"; orderId = t.sl.id; }
            if (t.tp != null && (t.isLong() ? px >= t.tp.price : px <= t.tp.price)) { reason = "TAKE_PROFIT_ORDER"; orderId = t.tp.id; }
            if (reason == null) continue;
            // the order that filled is used up, the trade's other exits are cancelled with it
            if (t.sl != null && t.sl.id == orderId) t.sl = null;
            if (t.tp != null && t.tp.id == orderId) t.tp = null;
            if (t.ts != null && t.ts.id == orderId) t.ts = null;
            fill(a, t.inst, -t.units, px, time, orderId, reason.replace("_ORDER", ""), reason, List.of(t), null, null, null);
        }
        for (Alert al : a.alerts) {
            if (!al.state.equals("ACTIVE")) continue;
            if (al.expiryMs != 0 && al.expiryMs <= time) { al.state = "EXPIRED"; continue; }
            Quote q = quotes.computeIfAbsent(al.inst, i -> market.quote(i, time));
            double value = value(al, q);
            if (al.above ? value >= al.price : value <= al.price) {
                al.state = "TRIGGERED";
                al.triggeredMs = time;
                al.triggeredPrice = value;
            }
        }
    }

    private void cancelAt(Account a, Order o, String reason, long time) {
        a.orders.remove(o);
        Txn cancel = newTxn(a, "ORDER_CANCEL", time);
        cancel.orderId = o.id;
        cancel.reason = reason;
        cancel.inst = o.inst;
        cancel.units = o.units;
    }

    synchronized List<User> allUsers() { return new ArrayList<>(users.values()); }
}
