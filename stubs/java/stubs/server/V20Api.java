// Stand-in for the broker's trading API, for local runs and tests: the v20 requests
// (/v2/accounts/..., /v2/instruments/.../candles), with the paths, JSON bodies, Bearer token and
// JSON field names that the app's V20NetworkManager writes and reads. Prices and units are
// written as strings and times as RFC 3339 with nine fraction digits, as the app parses them.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.Ledger.Account;
import stubs.server.Ledger.Alert;
import stubs.server.Ledger.Changes;
import stubs.server.Ledger.Closed;
import stubs.server.Ledger.Order;
import stubs.server.Ledger.Position;
import stubs.server.Ledger.Trade;
import stubs.server.Ledger.Txn;
import stubs.server.Ledger.User;
import stubs.server.Market.Instrument;
import stubs.server.TradingServer.ApiError;
import stubs.server.TradingServer.Req;

import static stubs.server.TradingServer.obj;
import static stubs.server.TradingServer.parseInt;
import static stubs.server.TradingServer.price;

final class V20Api {

    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'000000Z'").withZone(ZoneOffset.UTC);

    private final Ledger ledger;
    private final Market market;

    V20Api(Ledger ledger) {
        this.ledger = ledger;
        this.market = ledger.market;
    }

    static String time(long ms) { return RFC3339.format(Instant.ofEpochMilli(ms)); }

    /** An RFC 3339 time or epoch seconds, as the v20 API accepts them. */
    static long parseTime(String v) {
        if (v.matches("\\d+(\\.\\d+)?")) return (long) (Double.parseDouble(v) * 1000);
        try {
            return Instant.parse(v).toEpochMilli();
        } catch (RuntimeException e) {
            throw new ApiError(400, 12, "Invalid DateTime format: " + v);
        }
    }

    Object handle(Req r) {
        List<String> s = r.seg;
        if (s.get(1).equals("instruments")) {
            if (r.is("GET", 4, "v2", "instruments", null, "candles")) return candles(r, s.get(2));
            if (r.is("GET", 4, "v3", "instruments", null, "orderBook")) return orderBook(r, instrument(s.get(2)));
            return null;
        }
        User u = ledger.user(r.token());
        if (s.get(1).equals("users")) {
            if (r.is("GET", 4, "v2", "users", null, "summary") || r.is("GET", 3, "v2", "users")) {
                return obj("user", obj("username", u.username, "userID", u.userId, "emailAddress", u.email,
                        "divisionAbbreviation", String.valueOf(u.division), "FIFO", u.fifo()));
            }
            // The session's token exchanged for a single sign-on token of the broker's web pages.
            if (r.is("POST", 4, "v2", "users", null, "ssoToken")) return obj("ssoToken", ledger.newSession(u));
            if (s.size() == 5 && s.get(3).equals("profiles")) {
                Ledger.Profile p = switch (r.method) {
                    case "GET" -> ledger.profile(u, s.get(4));
                    case "PUT" -> ledger.writeProfile(u, s.get(4), text(body(r), "revisionID"), body(r).get("document"), null);
                    case "PATCH" -> ledger.writeProfile(u, s.get(4), text(body(r), "revisionID"), null, body(r).get("patch"));
                    default -> null;
                };
                return p == null ? null : obj("profile", obj("name", s.get(4), "revisionID", String.valueOf(p.revision), "document", p.document));
            }
            return null;
        }
        if (r.is("GET", 2, "v2", "accounts")) {
            List<String> ids = new ArrayList<>();
            for (Account a : u.accounts) if (!a.legacy) ids.add(a.id);
            return obj("accounts", ids);
        }
        Account a = ledger.account(u, s.get(2));
        String what = s.size() > 3 ? s.get(3) : "";
        switch (r.method + " " + s.size() + " " + what) {
            case "GET 3 ": return obj("account", account(a, true), "lastTransactionID", id(a.lastTxId));
            case "GET 4 summary": return obj("account", account(a, false), "lastTransactionID", id(a.lastTxId));
            case "GET 4 instruments": return instruments(r);
            case "GET 4 pricing": return pricing(r, a);
            case "GET 4 changes": return changes(r, a);
            case "GET 4 openPositions", "GET 4 positions": {
                List<Object> list = new ArrayList<>();
                for (Position p : ledger.positions(a)) list.add(position(a, p));
                return obj("positions", list, "lastTransactionID", id(a.lastTxId));
            }
            case "GET 5 positions": {
                Instrument i = instrument(s.get(4));
                for (Position p : ledger.positions(a)) if (p.inst == i) return obj("position", position(a, p), "lastTransactionID", id(a.lastTxId));
                throw new ApiError(404, 11, "No position in " + i.name);
            }
            case "PUT 6 positions": return closeout(r, a, instrument(s.get(4)));
            case "GET 4 trades", "GET 4 openTrades": return trades(r, a);
            case "GET 5 trades": return obj("trade", trade(a, ledger.trade(a, Long.parseLong(s.get(4)))), "lastTransactionID", id(a.lastTxId));
            case "PUT 6 trades": {
                if (s.get(5).equals("close")) return closeTrade(r, a, Long.parseLong(s.get(4)));
                if (s.get(5).equals("orders")) return modifyTrade(r, a, Long.parseLong(s.get(4)));
                return null;
            }
            case "GET 4 orders", "GET 4 pendingOrders": return orders(r, a);
            case "GET 5 orders": return obj("order", order(ledger.order(a, Long.parseLong(s.get(4)))), "lastTransactionID", id(a.lastTxId));
            case "POST 4 orders": return createOrder(r, a);
            case "PUT 5 orders": return replaceOrder(r, a, Long.parseLong(s.get(4)));
            case "PUT 6 orders": {
                if (!s.get(5).equals("cancel")) return null;
                Txn c = ledger.cancelOrder(a, Long.parseLong(s.get(4)), "CLIENT_REQUEST");
                return obj("orderCancelTransaction", txn(a, c), "relatedTransactionIDs", List.of(id(c.id)), "lastTransactionID", id(a.lastTxId));
            }
            case "GET 4 transactions": return transactionPages(r, a);
            case "GET 5 transactions": {
                if (s.get(4).equals("sinceid")) return txnList(a, ledger.txnsAfter(a, Long.parseLong(r.require("id"))));
                if (s.get(4).equals("idrange")) {
                    long from = Long.parseLong(r.require("from")), to = Long.parseLong(r.require("to"));
                    List<Txn> l = new ArrayList<>(ledger.txnsAfter(a, from - 1));
                    l.removeIf(t -> t.id > to);
                    return txnList(a, l);
                }
                long tid = Long.parseLong(s.get(4));
                for (Txn t : ledger.txnsAfter(a, tid - 1)) if (t.id == tid) return obj("transaction", txn(a, t), "lastTransactionID", id(a.lastTxId));
                throw new ApiError(404, 11, "Transaction " + tid + " not found");
            }
            case "GET 6 instruments": return s.get(5).equals("candles") ? candles(r, s.get(4)) : null;
            case "GET 4 alerts": return alerts(r, a);
            case "POST 4 alerts": return obj("alert", alert(createAlert(r, a)));
            case "POST 4 signals": {
                JsonNode n = body(r).path("signal");
                Ledger.Signal sg = ledger.createSignal(a, instrument(text(n, "instrument")), text(n, "type"),
                        text(n, "granularity"), n.path("period").asInt());
                return obj("signal", signal(sg));
            }
            case "GET 5 alerts": return obj("alert", alert(ledger.alert(a, Long.parseLong(s.get(4)))));
            case "PUT 5 alerts", "PATCH 5 alerts": return obj("alert", alert(modifyAlert(r, a, Long.parseLong(s.get(4)))));
            case "DELETE 5 alerts": {
                ledger.deleteAlert(a, Long.parseLong(s.get(4)));
                return obj("alertID", s.get(4));
            }
            case "PUT 6 alerts": {
                if (!s.get(5).equals("cancel")) return null;
                ledger.deleteAlert(a, Long.parseLong(s.get(4)));
                return obj("alertID", s.get(4));
            }
            case "POST 4 deposits": {
                Txn t = ledger.deposit(a, Double.parseDouble(body(r).path("amount").asText()), "CLIENT_REQUEST");
                return obj("transferFundsTransaction", txn(a, t), "lastTransactionID", id(a.lastTxId));
            }
            default: return null;
        }
    }

    private static String id(long id) { return String.valueOf(id); }

    private Instrument instrument(String name) {
        Instrument i = market.find(name);
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + name);
        return i;
    }

    private static JsonNode body(Req r) {
        if (r.json == null) throw new ApiError(400, 17, "A JSON body is required");
        return r.json;
    }

    /** Text of a JSON field, or null when absent or null. */
    private static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    // ---------------------------------------------------------------- accounts, instruments, prices

    private Map<String, Object> account(Account a, boolean full) {
        Ledger.Summary s = ledger.summary(a);
        Map<String, Object> m = obj("id", a.id, "alias", a.alias, "currency", a.currency,
                "balance", Market.fmt(a.balance, 4), "pl", Market.fmt(a.pl, 4), "resettablePL", Market.fmt(a.pl, 4),
                "financing", Market.fmt(a.financing, 4), "unrealizedPL", Market.fmt(s.unrealizedPL(), 4),
                "NAV", Market.fmt(s.nav(), 4), "marginRate", String.valueOf(a.marginRate),
                "marginUsed", Market.fmt(s.marginUsed(), 4), "marginAvailable", Market.fmt(s.marginAvailable(), 4),
                "positionValue", Market.fmt(s.positionValue(), 4),
                "marginCloseoutPercent", s.nav() > 0 ? Market.fmt(s.marginUsed() / 2 / s.nav(), 5) : "0",
                "openTradeCount", a.trades.size(), "openPositionCount", ledger.positions(a).size(),
                "pendingOrderCount", a.orders.size(), "hedgingEnabled", a.hedging,
                // The stand-in keeps no guaranteed stop losses: every account has them disabled.
                "guaranteedStopLossOrderMode", "DISABLED", "guaranteedStopLossOrderMutability", "REPLACEABLE",
                "createdTime", time(a.createdMs), "lastTransactionID", id(a.lastTxId));
        if (full) {
            List<Object> trades = new ArrayList<>(), orders = new ArrayList<>(), positions = new ArrayList<>();
            for (Trade t : a.trades) trades.add(trade(a, t));
            for (Order o : a.orders) orders.add(order(o));
            for (Position p : ledger.positions(a)) positions.add(position(a, p));
            m.put("trades", trades);
            m.put("orders", orders);
            m.put("positions", positions);
        }
        return m;
    }

    private Object instruments(Req r) {
        List<String> only = r.param("instruments") == null ? null : List.of(r.param("instruments").split(","));
        List<Object> list = new ArrayList<>();
        for (Instrument i : market.instruments.values()) {
            if (only != null && !only.contains(i.name)) continue;
            list.add(obj("name", i.name, "type", i.type, "displayName", i.displayName,
                    "pipLocation", i.pipLocation, "displayPrecision", i.precision, "tradeUnitsPrecision", 0,
                    "minimumTradeSize", "1", "maximumTrailingStopDistance", Market.fmt(i.base * 0.5, i.precision),
                    "minimumTrailingStopDistance", Market.fmt(i.pipSize() * 5, i.precision),
                    "minimumGuaranteedStopLossDistance", Market.fmt(i.pipSize() * 10, i.precision),
                    "maximumPositionSize", "0", "maximumOrderUnits", String.valueOf(i.maxUnits),
                    "marginRate", String.valueOf(i.marginRate), "isDefaultSymbol", i.isDefault,
                    "commissionTiers", market.commissionTiers.get(i.type)));
        }
        return obj("instruments", list);
    }

    private Object pricing(Req r, Account a) {
        long now = ledger.now();
        Ledger.Summary s = ledger.summary(a);
        List<Object> list = new ArrayList<>();
        for (String name : r.require("instruments").split(",")) {
            Instrument i = market.find(name);
            if (i == null) {
                list.add(obj("type", "PRICE", "instrument", name, "time", time(now), "status", "invalid", "tradeable", false));
                continue;
            }
            Market.Quote q = market.quote(i, now);
            int d = i.precision;
            double step = i.pipSize() / 2;
            List<Object> bids = List.of(obj("price", Market.fmt(q.bid(), d), "liquidity", 1000000),
                    obj("price", Market.fmt(q.bid() - step, d), "liquidity", 5000000));
            List<Object> asks = List.of(obj("price", Market.fmt(q.ask(), d), "liquidity", 1000000),
                    obj("price", Market.fmt(q.ask() + step, d), "liquidity", 5000000));
            double perUnit = market.rate(i.baseCurrency(), a.currency, now) * Math.max(i.marginRate, a.marginRate);
            long available = perUnit > 0 ? Math.min(i.maxUnits, (long) (s.marginAvailable() / perUnit)) : 0;
            double quoteHome = market.rate(i.quoteCurrency(), a.currency, now);
            list.add(obj("type", "PRICE", "instrument", i.name, "time", time(q.timeMs()), "status", "tradeable",
                    "tradeable", true, "bids", bids, "asks", asks,
                    "closeoutBid", Market.fmt(q.bid() - step, d), "closeoutAsk", Market.fmt(q.ask() + step, d),
                    "unitsAvailable", obj("long", String.valueOf(available), "short", String.valueOf(available)),
                    "quoteHomeConversionFactors", obj("positiveUnits", Market.fmt(quoteHome, 8),
                            "negativeUnits", Market.fmt(quoteHome, 8))));
        }
        return obj("prices", list, "time", time(now));
    }

    private Object candles(Req r, String name) {
        Instrument i = instrument(name);
        String g = r.param("granularity") == null ? "S5" : r.param("granularity");
        if (!Market.GRANULARITIES.containsKey(g)) throw new ApiError(400, 12, "Invalid granularity " + g);
        Long from = r.param("from") == null ? null : parseTime(r.param("from"));
        Long to = r.param("to") == null ? null : parseTime(r.param("to"));
        if (from != null && to != null && r.param("count") != null) throw new ApiError(400, 12, "count cannot be given with from and to");
        int count = r.param("count") == null ? 500 : parseInt(r.param("count"), "count");
        if (count < 1 || count > 5000) throw new ApiError(400, 12, "count must be between 1 and 5000");
        String price = r.param("price") == null ? "M" : r.param("price");
        boolean pad = Boolean.parseBoolean(r.param("padEmptyCandles"));
        List<Object> list = new ArrayList<>();
        for (Market.Candle c : market.candles(i, g, from, to, count, ledger.now())) {
            // A candle in which the price never ticked is listed only when the client asks for padding.
            if (c.volume() == 0 && !pad) continue;
            Map<String, Object> m = obj("time", time(c.startMs()), "volume", c.volume(), "complete", c.complete());
            if (price.contains("B")) m.put("bid", ohlc(c, -c.halfSpread(), i.precision));
            if (price.contains("A")) m.put("ask", ohlc(c, c.halfSpread(), i.precision));
            if (price.contains("M")) m.put("mid", ohlc(c, 0, i.precision + 1));
            list.add(m);
        }
        return obj("instrument", i.name, "granularity", g, "candles", list);
    }

    /**
     * The order book snapshot (one every 20 minutes) at or before the time: the price then, from
     * the candles, and the share of the open trades of every account at each price bucket.
     */
    private Object orderBook(Req r, Instrument i) {
        long now = ledger.now();
        long at = Math.min(r.param("time") == null ? now : parseTime(r.param("time")), now);
        long snapshot = Math.floorDiv(at, 1200_000L) * 1200_000L;
        double price = market.candle(i, "S5", Market.alignStart("S5", snapshot), snapshot).c();
        double width = i.pipSize() * 10;
        Map<Long, double[]> counts = new java.util.TreeMap<>();
        int total = 0;
        for (Ledger.User user : ledger.allUsers()) {
            for (Account a : user.accounts) {
                for (Trade t : new ArrayList<>(a.trades)) {
                    if (t.inst != i || t.openMs > snapshot) continue;
                    counts.computeIfAbsent(Math.round(t.price / width), k -> new double[2])[t.isLong() ? 0 : 1]++;
                    total++;
                }
            }
        }
        List<Object> buckets = new ArrayList<>();
        for (Map.Entry<Long, double[]> e : counts.entrySet()) {
            buckets.add(obj("price", Market.fmt(e.getKey() * width, i.precision),
                    "longCountPercent", Market.fmt(100 * e.getValue()[0] / total, 4),
                    "shortCountPercent", Market.fmt(100 * e.getValue()[1] / total, 4)));
        }
        return obj("orderBook", obj("instrument", i.name, "time", time(snapshot), "price", Market.fmt(price, i.precision),
                "bucketWidth", Market.fmt(width, i.precision), "buckets", buckets));
    }

    private static Map<String, Object> ohlc(Market.Candle c, double shift, int d) {
        return obj("o", Market.fmt(c.o() + shift, d), "h", Market.fmt(c.h() + shift, d),
                "l", Market.fmt(c.l() + shift, d), "c", Market.fmt(c.c() + shift, d));
    }

    // ---------------------------------------------------------------- positions and trades

    private Map<String, Object> position(Account a, Position p) {
        int d = p.inst.precision + 1;
        return obj("instrument", p.inst.name, "pl", Market.fmt(p.pl, 4),
                "unrealizedPL", Market.fmt(p.longPL + p.shortPL, 4), "marginUsed", Market.fmt(p.margin, 4),
                "long", side(p.longUnits, p.longAvg, p.longPL, p.longIds, d),
                "short", side(p.shortUnits, p.shortAvg, p.shortPL, p.shortIds, d));
    }

    private static Map<String, Object> side(int units, double avg, double upl, List<Long> ids, int d) {
        Map<String, Object> m = obj("units", String.valueOf(units), "unrealizedPL", Market.fmt(upl, 4));
        if (units != 0) {
            m.put("averagePrice", Market.fmt(avg, d));
            List<String> tids = new ArrayList<>();
            for (Long id : ids) tids.add(String.valueOf(id));
            m.put("tradeIDs", tids);
        }
        return m;
    }

    private Object closeout(Req r, Account a, Instrument i) {
        JsonNode b = r.json == null ? TradingServer.MAPPER.createObjectNode() : r.json;
        int lng = closeUnits(text(b, "longUnits")), sht = closeUnits(text(b, "shortUnits"));
        Txn[] res = ledger.closePosition(a, i, lng, sht);
        List<String> related = new ArrayList<>();
        for (Txn t : res) if (t != null) related.add(id(t.id));
        return obj("longOrderCreateTransaction", res[0] == null ? null : txn(a, res[0]),
                "longOrderFillTransaction", res[1] == null ? null : txn(a, res[1]),
                "shortOrderCreateTransaction", res[2] == null ? null : txn(a, res[2]),
                "shortOrderFillTransaction", res[3] == null ? null : txn(a, res[3]),
                "relatedTransactionIDs", related, "lastTransactionID", id(a.lastTxId));
    }

    private static int closeUnits(String v) {
        if (v == null || v.equals("NONE")) return 0;
        if (v.equals("ALL")) return -1;
        int n = parseInt(v, "units");
        if (n <= 0) throw new ApiError(400, 14, "Invalid units " + v);
        return n;
    }

    private Map<String, Object> trade(Account a, Trade t) {
        int d = t.inst.precision;
        Market.Quote q = market.quote(t.inst, ledger.now());
        double upl = ((t.isLong() ? q.bid() : q.ask()) - t.price) * t.units
                * market.rate(t.inst.quoteCurrency(), a.currency, q.timeMs());
        double margin = Math.abs(t.units) * market.rate(t.inst.baseCurrency(), a.currency, q.timeMs())
                * Math.max(t.inst.marginRate, a.marginRate);
        Map<String, Object> m = obj("id", id(t.id), "instrument", t.inst.name, "price", Market.fmt(t.price, d),
                "openTime", time(t.openMs), "state", "OPEN", "initialUnits", String.valueOf(t.initialUnits),
                "currentUnits", String.valueOf(t.units), "realizedPL", Market.fmt(t.realizedPL, 4),
                "unrealizedPL", Market.fmt(upl, 4), "marginUsed", Market.fmt(margin, 4), "financing", "0.0000");
        if (t.sl != null) m.put("stopLossOrder", depOrder(t, t.sl.id, "STOP_LOSS", t.sl.price));
        if (t.tp != null) m.put("takeProfitOrder", depOrder(t, t.tp.id, "TAKE_PROFIT", t.tp.price));
        if (t.ts != null) {
            m.put("trailingStopLossOrder", obj("id", id(t.ts.id), "type", "TRAILING_STOP_LOSS", "tradeID", id(t.id),
                    "distance", Market.fmt(t.ts.distance, d), "trailingStopValue", Market.fmt(t.ts.level(t.isLong()), d),
                    "state", "PENDING", "timeInForce", "GTC"));
        }
        return m;
    }

    private static Map<String, Object> depOrder(Trade t, long id, String type, double price) {
        return obj("id", id(id), "type", type, "tradeID", id(t.id), "price", Market.fmt(price, t.inst.precision),
                "state", "PENDING", "timeInForce", "GTC", "triggerCondition", "DEFAULT");
    }

    private Object trades(Req r, Account a) {
        List<Long> ids = LegacyApi.idList(r.param("trade_ids", "ids"));
        String inst = r.param("instrument");
        List<Object> list = new ArrayList<>();
        for (int k = a.trades.size() - 1; k >= 0; k--) {
            Trade t = a.trades.get(k);
            if (ids != null && !ids.contains(t.id)) continue;
            if (inst != null && !t.inst.name.equals(inst.replace('/', '_'))) continue;
            list.add(trade(a, t));
        }
        return obj("trades", list, "lastTransactionID", id(a.lastTxId));
    }

    private Object closeTrade(Req r, Account a, long tradeId) {
        String units = r.json == null ? null : text(r.json, "units");
        int n = units == null || units.equals("ALL") ? 0 : parseInt(units, "units");
        if (units != null && !units.equals("ALL") && n <= 0) throw new ApiError(400, 14, "Invalid units " + units);
        Txn fill = ledger.closeTrade(a, tradeId, n);
        Txn create = null;
        for (Txn t : a.txns) if (t.id == fill.orderId) create = t;
        return obj("orderCreateTransaction", create == null ? null : txn(a, create), "orderFillTransaction", txn(a, fill),
                "relatedTransactionIDs", List.of(id(fill.orderId), id(fill.id)), "lastTransactionID", id(a.lastTxId));
    }

    private Object modifyTrade(Req r, Account a, long tradeId) {
        JsonNode b = body(r);
        Trade t = ledger.trade(a, tradeId);
        List<Txn> done = ledger.modifyTrade(a, tradeId, exit(b, "stopLoss", "price", t.inst),
                exit(b, "takeProfit", "price", t.inst), exit(b, "trailingStopLoss", "distance", t.inst));
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        List<String> related = new ArrayList<>();
        for (Txn x : done) {
            related.add(id(x.id));
            String key = switch (x.type) {
                case "STOP_LOSS_ORDER" -> "stopLossOrderTransaction";
                case "TAKE_PROFIT_ORDER" -> "takeProfitOrderTransaction";
                case "TRAILING_STOP_LOSS_ORDER" -> "trailingStopLossOrderTransaction";
                default -> null;
            };
            if (key != null) m.put(key, txn(a, x));
            else m.put("cancelled" + related.size() + "OrderTransaction", txn(a, x));
        }
        m.put("relatedTransactionIDs", related);
        m.put("lastTransactionID", id(a.lastTxId));
        return m;
    }

    /** A trade exit in a modify body: absent leaves it, null removes it, {price|distance} sets it. */
    private static Double exit(JsonNode b, String field, String key, Instrument i) {
        if (!b.has(field)) return null;
        JsonNode v = b.get(field);
        if (v.isNull()) return Double.NaN;
        String p = text(v, key);
        if (p == null) throw new ApiError(400, field.equals("takeProfit") ? 21 : 19, "Missing " + field + "." + key);
        return price(p, i, field);
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> order(Order o) {
        int d = o.inst.precision;
        Map<String, Object> sl = o.sl == null ? null : obj("price", Market.fmt(o.sl, d));
        Map<String, Object> tp = o.tp == null ? null : obj("price", Market.fmt(o.tp, d));
        return obj("id", id(o.id), "createTime", time(o.createMs), "state", "PENDING", "type", o.type,
                "instrument", o.inst.name, "units", String.valueOf(o.units), "price", Market.fmt(o.price, d),
                "priceBound", o.bound == null ? null : Market.fmt(o.bound, d), "timeInForce", o.tif,
                "gtdTime", o.gtdMs == 0 ? null : time(o.gtdMs), "positionFill", "DEFAULT", "triggerCondition", "DEFAULT",
                "stopLossOnFill", sl, "takeProfitOnFill", tp, "stopLoss", sl, "takeProfit", tp,
                "trailingStopLossOnFill", o.ts == null ? null : obj("distance", Market.fmt(o.ts, d)),
                "replacesOrderID", o.replaces == null ? null : id(o.replaces));
    }

    private Object orders(Req r, Account a) {
        List<Long> ids = LegacyApi.idList(r.param("ids"));
        String inst = r.param("instrument");
        List<Object> list = new ArrayList<>();
        for (int k = a.orders.size() - 1; k >= 0; k--) {
            Order o = a.orders.get(k);
            if (ids != null && !ids.contains(o.id)) continue;
            if (inst != null && !o.inst.name.equals(inst.replace('/', '_'))) continue;
            list.add(order(o));
        }
        return obj("orders", list, "lastTransactionID", id(a.lastTxId));
    }

    /** The fields of an "order" request body, read and checked. */
    private record OrderSpec(String type, Instrument inst, int units, Double price, Double bound, long gtdMs,
                             Double sl, Double tp, Double ts) {}

    private OrderSpec spec(Req r) {
        JsonNode o = body(r).get("order");
        if (o == null || !o.isObject()) throw new ApiError(400, 17, "Missing order");
        String type = text(o, "type") == null ? "MARKET" : text(o, "type");
        Instrument i = market.find(text(o, "instrument"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + text(o, "instrument"));
        if (text(o, "units") == null) throw new ApiError(400, 17, "Missing units");
        int units = parseInt(text(o, "units"), "units");
        String tif = text(o, "timeInForce");
        long gtd = 0;
        if ("GTD".equals(tif)) {
            if (text(o, "gtdTime") == null) throw new ApiError(400, 16, "GTD order without gtdTime");
            gtd = parseTime(text(o, "gtdTime"));
        }
        JsonNode sl = o.get("stopLossOnFill"), tp = o.get("takeProfitOnFill"), ts = o.get("trailingStopLossOnFill");
        return new OrderSpec(type, i, units, price(text(o, "price"), i, "price"), price(text(o, "priceBound"), i, "priceBound"),
                gtd, sl == null || sl.isNull() ? null : price(text(sl, "price"), i, "stopLossOnFill"),
                tp == null || tp.isNull() ? null : price(text(tp, "price"), i, "takeProfitOnFill"),
                ts == null || ts.isNull() ? null : price(text(ts, "distance"), i, "trailingStopLossOnFill"));
    }

    private Object createOrder(Req r, Account a) {
        OrderSpec o = spec(r);
        if (o.type().equals("MARKET")) {
            Txn[] res = ledger.marketOrder(a, o.inst(), o.units(), o.bound(), o.sl(), o.tp(), o.ts());
            List<String> related = new ArrayList<>();
            for (Txn t : a.txns) if (t.id >= res[0].id) related.add(id(t.id));
            return obj("orderCreateTransaction", txn(a, res[0]), "orderFillTransaction", txn(a, res[1]),
                    "relatedTransactionIDs", related, "lastTransactionID", id(a.lastTxId));
        }
        if (o.price() == null) throw new ApiError(400, 15, "Missing price");
        Txn t = ledger.createOrder(a, o.type(), o.inst(), o.units(), o.price(), o.bound(), o.gtdMs(), o.sl(), o.tp(), o.ts(),
                null, "CLIENT_ORDER");
        return obj("orderCreateTransaction", txn(a, t), "relatedTransactionIDs", List.of(id(t.id)), "lastTransactionID", id(a.lastTxId));
    }

    private Object replaceOrder(Req r, Account a, long orderId) {
        OrderSpec o = spec(r);
        if (o.price() == null) throw new ApiError(400, 15, "Missing price");
        Txn[] res = ledger.replaceOrder(a, orderId, o.type(), o.inst(), o.units(), o.price(), o.bound(), o.gtdMs(),
                o.sl(), o.tp(), o.ts());
        return obj("orderCancelTransaction", txn(a, res[0]), "orderCreateTransaction", txn(a, res[1]),
                "relatedTransactionIDs", List.of(id(res[0].id), id(res[1].id)), "lastTransactionID", id(a.lastTxId));
    }

    // ---------------------------------------------------------------- changes and transactions

    private Object changes(Req r, Account a) {
        long since = Long.parseLong(r.require("sinceTransactionID"));
        Changes c = ledger.changesAfter(a, since);
        Ledger.Summary s = ledger.summary(a);
        List<Object> txns = new ArrayList<>();
        for (Txn t : c.txns) txns.add(txn(a, t));
        return obj("changes", obj("orderIDsCreated", strs(c.ordersCreated), "orderIDsCancelled", strs(c.ordersCancelled),
                        "orderIDsFilled", strs(c.ordersFilled), "orderIDsTriggered", strs(c.ordersTriggered),
                        "tradeIDsOpened", strs(c.tradesOpened), "tradeIDsReduced", strs(c.tradesReduced),
                        "tradeIDsClosed", strs(c.tradesClosed), "transactions", txns),
                "state", obj("unrealizedPL", Market.fmt(s.unrealizedPL(), 4), "NAV", Market.fmt(s.nav(), 4),
                        "marginUsed", Market.fmt(s.marginUsed(), 4), "marginAvailable", Market.fmt(s.marginAvailable(), 4),
                        "positionValue", Market.fmt(s.positionValue(), 4)),
                "lastTransactionID", id(a.lastTxId));
    }

    private static List<String> strs(Iterable<Long> ids) {
        List<String> out = new ArrayList<>();
        for (Long id : ids) out.add(String.valueOf(id));
        return out;
    }

    private Object txnList(Account a, List<Txn> list) {
        List<Object> out = new ArrayList<>();
        for (Txn t : list) out.add(txn(a, t));
        return obj("transactions", out, "lastTransactionID", id(a.lastTxId));
    }

    /** Pages of transaction ids (from/to RFC 3339 times, pageSize), as the v20 API lists them. */
    private Object transactionPages(Req r, Account a) {
        long from = r.param("from") == null ? 0 : parseTime(r.param("from"));
        long to = r.param("to") == null ? Long.MAX_VALUE : parseTime(r.param("to"));
        int size = r.param("pageSize") == null ? 100 : parseInt(r.param("pageSize"), "pageSize");
        List<Txn> l = new ArrayList<>();
        for (Txn t : ledger.txnsAfter(a, 0)) if (t.time >= from && t.time <= to) l.add(t);
        List<String> pages = new ArrayList<>();
        for (int k = 0; k < l.size(); k += size) {
            pages.add("/v2/accounts/" + a.id + "/transactions/idrange?from=" + l.get(k).id + "&to="
                    + l.get(Math.min(l.size(), k + size) - 1).id);
        }
        return obj("count", l.size(), "pageSize", size, "pages", pages, "lastTransactionID", id(a.lastTxId));
    }

    private Map<String, Object> txn(Account a, Txn t) {
        int d = t.inst == null ? 5 : t.inst.precision;
        Map<String, Object> m = obj("id", id(t.id), "time", time(t.time), "userID", a.owner.userId, "accountID", a.id,
                "batchID", id(t.id), "type", t.type, "reason", t.reason, "instrument", t.inst == null ? null : t.inst.name,
                "units", t.inst == null || t.tradeId != null && !t.type.equals("MARKET_ORDER") ? null : String.valueOf(t.units),
                "price", t.price == null ? null : Market.fmt(t.price, d), "priceBound", t.bound == null ? null : Market.fmt(t.bound, d),
                "timeInForce", t.tif, "gtdTime", t.gtdMs == null ? null : time(t.gtdMs),
                "orderID", t.orderId == null ? null : id(t.orderId), "tradeID", t.tradeId == null ? null : id(t.tradeId),
                "replacesOrderID", t.replacesId == null ? null : id(t.replacesId),
                "amount", t.amount == null ? null : Market.fmt(t.amount, 4),
                "accountBalance", t.balance == null ? null : Market.fmt(t.balance, 4));
        if (t.type.equals("ORDER_FILL")) {
            m.put("fillReason", t.reason);
            m.put("pl", Market.fmt(t.pl, 4));
            m.put("financing", "0.0000");
            if (t.tradeOpened != null) {
                int opened = t.units;
                for (Closed c : t.closed) opened -= c.units();
                if (t.reduced != null) opened -= t.reduced.units();
                m.put("tradeOpened", obj("tradeID", id(t.tradeOpened), "units", String.valueOf(opened), "price", Market.fmt(t.price, d)));
            }
            List<Object> closed = new ArrayList<>();
            for (Closed c : t.closed) closed.add(closedJson(c, d));
            m.put("tradesClosed", closed);
            if (t.reduced != null) m.put("tradeReduced", closedJson(t.reduced, d));
        } else if (t.type.endsWith("_ORDER") && !t.type.equals("MARKET_ORDER") && t.tradeId == null) {
            if (t.sl != null) m.put("stopLossOnFill", obj("price", Market.fmt(t.sl, d)));
            if (t.tp != null) m.put("takeProfitOnFill", obj("price", Market.fmt(t.tp, d)));
            if (t.ts != null) m.put("trailingStopLossOnFill", obj("distance", Market.fmt(t.ts, d)));
        } else if (t.type.equals("TRAILING_STOP_LOSS_ORDER")) {
            m.put("distance", Market.fmt(t.ts, d));
        } else if (t.type.equals("MARKET_ORDER")) {
            if (t.sl != null) m.put("stopLossOnFill", obj("price", Market.fmt(t.sl, d)));
            if (t.tp != null) m.put("takeProfitOnFill", obj("price", Market.fmt(t.tp, d)));
            if (t.ts != null) m.put("trailingStopLossOnFill", obj("distance", Market.fmt(t.ts, d)));
            if (t.tradeId != null) m.put("tradeClose", obj("tradeID", id(t.tradeId), "units", String.valueOf(Math.abs(t.units))));
        }
        return m;
    }

    private static Map<String, Object> closedJson(Closed c, int d) {
        return obj("tradeID", id(c.tradeId()), "units", String.valueOf(c.units()), "realizedPL", Market.fmt(c.pl(), 4),
                "price", Market.fmt(c.price(), d), "financing", "0.0000");
    }

    // ---------------------------------------------------------------- price alerts

    private Map<String, Object> alert(Alert al) {
        int d = al.inst.precision;
        return obj("id", id(al.id), "instrument", al.inst.name, "price", Market.fmt(al.price, d),
                "priceType", al.priceType.toUpperCase(), "triggerCondition", al.above ? "ABOVE" : "BELOW",
                "state", al.state, "createTime", time(al.createMs), "expiryTime", al.expiryMs == 0 ? null : time(al.expiryMs),
                "triggeredTime", al.triggeredMs == null ? null : time(al.triggeredMs),
                "triggeredPrice", al.triggeredPrice == null ? null : Market.fmt(al.triggeredPrice, d));
    }

    private Object alerts(Req r, Account a) {
        String state = r.param("state") == null ? "ACTIVE" : r.param("state");
        List<Object> list = new ArrayList<>();
        for (Alert al : a.alerts) if (state.equals("ALL") || al.state.equals(state)) list.add(alert(al));
        List<Object> signals = new ArrayList<>();
        for (Ledger.Signal sg : a.signals) if (state.equals("ALL") || sg.state.equals(state)) signals.add(signal(sg));
        return obj("alerts", list, "signals", signals);
    }

    private static Map<String, Object> signal(Ledger.Signal sg) {
        return obj("id", id(sg.id), "instrument", sg.inst.name, "type", sg.type, "granularity", sg.granularity,
                "period", sg.period, "state", sg.state, "createTime", time(sg.createMs));
    }

    private Alert createAlert(Req r, Account a) {
        JsonNode b = body(r);
        JsonNode n = b.has("alert") ? b.get("alert") : b;
        Instrument i = market.find(text(n, "instrument"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + text(n, "instrument"));
        if (text(n, "price") == null) throw new ApiError(400, 15, "Missing price");
        return ledger.createAlert(a, i, price(text(n, "price"), i, "price"), text(n, "priceType"),
                text(n, "expiryTime") == null ? 0 : parseTime(text(n, "expiryTime")));
    }

    private Alert modifyAlert(Req r, Account a, long id) {
        JsonNode b = body(r);
        JsonNode n = b.has("alert") ? b.get("alert") : b;
        Alert al = ledger.alert(a, id);
        return ledger.modifyAlert(a, id, price(text(n, "price"), al.inst, "price"), text(n, "priceType"),
                n.has("expiryTime") ? (text(n, "expiryTime") == null ? 0L : parseTime(text(n, "expiryTime"))) : null);
    }
}
