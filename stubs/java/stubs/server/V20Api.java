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

/**
 * Routes each request by method, path segments and the segment after the account id to a handler,
 * and turns Ledger and Market state into the JSON maps the client reads. The instrument paths are
 * answered before any token is checked, while every other path first resolves the user from the
 * Bearer token and, under accounts, the account named in the path.
 */
final class V20Api {

    /**
     * Only millisecond precision is kept, because the last six of the nine fraction digits are
     * always written as zeros, whereas the broker's v20 service reports times to the nanosecond.
     */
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
        List<String> seg = r.seg;
        if (seg.get(1).equals("instruments")) {
            if (r.is("GET", 4, "v2", "instruments", null, "candles")) return candles(r, seg.get(2));
            if (r.is("GET", 4, "v3", "instruments", null, "orderBook")) return orderBook(r, instrument(seg.get(2)));
            return null;
        }
        User u = ledger.user(r.token());
        if (seg.get(1).equals("users")) {
            if (r.is("GET", 4, "v2", "users", null, "summary") || r.is("GET", 3, "v2", "users")) {
                return obj("user", obj("username", u.username, "userID", u.userId, "emailAddress", u.email,
                        "divisionAbbreviation", String.valueOf(u.division), "FIFO", u.fifo()));
            }
            // The session's token exchanged for a single sign-on token of the broker's web pages.
            if (r.is("POST", 4, "v2", "users", null, "ssoToken")) return obj("ssoToken", ledger.newSession(u));
            if (seg.size() == 5 && seg.get(3).equals("profiles")) {
                Ledger.Profile p = switch (r.method) {
                    case "GET" -> ledger.profile(u, seg.get(4));
                    case "PUT" -> ledger.writeProfile(u, seg.get(4), text(body(r), "revisionID"), body(r).get("document"), null);
                    case "PATCH" -> ledger.writeProfile(u, seg.get(4), text(body(r), "revisionID"), null, body(r).get("patch"));
                    default -> null;
                };
                return p == null ? null : obj("profile", obj("name", seg.get(4), "revisionID", String.valueOf(p.revision), "document", p.document));
            }
            return null;
        }
        if (r.is("GET", 2, "v2", "accounts")) {
            List<String> ids = new ArrayList<>();
            for (Account a : u.accounts) if (!a.legacy) ids.add(a.id);
            return obj("accounts", ids);
        }
        Account a = ledger.account(u, seg.get(2));
        String what = seg.size() > 3 ? seg.get(3) : "";
        switch (r.method + " " + seg.size() + " " + what) {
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
                Instrument i = instrument(seg.get(4));
                for (Position p : ledger.positions(a)) if (p.inst == i) return obj("position", position(a, p), "lastTransactionID", id(a.lastTxId));
                throw new ApiError(404, 11, "No position in " + i.name);
            }
            case "PUT 6 positions": return closeout(r, a, instrument(seg.get(4)));
            case "GET 4 trades", "GET 4 openTrades": return trades(r, a);
            case "GET 5 trades": return obj("trade", trade(a, ledger.trade(a, Long.parseLong(seg.get(4)))), "lastTransactionID", id(a.lastTxId));
            case "PUT 6 trades": {
                if (seg.get(5).equals("close")) return closeTrade(r, a, Long.parseLong(seg.get(4)));
                if (seg.get(5).equals("orders")) return modifyTrade(r, a, Long.parseLong(seg.get(4)));
                return null;
            }
            case "GET 4 orders", "GET 4 pendingOrders": return orders(r, a);
            case "GET 5 orders": return obj("order", order(ledger.order(a, Long.parseLong(seg.get(4)))), "lastTransactionID", id(a.lastTxId));
            case "POST 4 orders": return createOrder(r, a);
            case "PUT 5 orders": return replaceOrder(r, a, Long.parseLong(seg.get(4)));
            case "PUT 6 orders": {
                if (!seg.get(5).equals("cancel")) return null;
                Txn cancel = ledger.cancelOrder(a, Long.parseLong(seg.get(4)), "CLIENT_REQUEST");
                return obj("orderCancelTransaction", txn(a, cancel), "relatedTransactionIDs", List.of(id(cancel.id)), "lastTransactionID", id(a.lastTxId));
            }
            case "GET 4 transactions": return transactionPages(r, a);
            case "GET 5 transactions": {
                if (seg.get(4).equals("sinceid")) return txnList(a, ledger.txnsAfter(a, Long.parseLong(r.require("id"))));
                if (seg.get(4).equals("idrange")) {
                    long from = Long.parseLong(r.require("from")), to = Long.parseLong(r.require("to"));
                    List<Txn> inRange = new ArrayList<>(ledger.txnsAfter(a, from - 1));
                    inRange.removeIf(t -> t.id > to);
                    return txnList(a, inRange);
                }
                long tid = Long.parseLong(seg.get(4));
                for (Txn t : ledger.txnsAfter(a, tid - 1)) if (t.id == tid) return obj("transaction", txn(a, t), "lastTransactionID", id(a.lastTxId));
                throw new ApiError(404, 11, "Transaction " + tid + " not found");
            }
            case "GET 6 instruments": return seg.get(5).equals("candles") ? candles(r, seg.get(4)) : null;
            case "GET 4 alerts": return alerts(r, a);
            case "POST 4 alerts": return obj("alert", alert(createAlert(r, a)));
            case "POST 4 signals": {
                JsonNode signalJson = body(r).path("signal");
                Ledger.Signal sg = ledger.createSignal(a, instrument(text(signalJson, "instrument")), text(signalJson, "type"),
                        text(signalJson, "granularity"), signalJson.path("period").asInt());
                return obj("signal", signal(sg));
            }
            case "GET 5 alerts": return obj("alert", alert(ledger.alert(a, Long.parseLong(seg.get(4)))));
            case "PUT 5 alerts", "PATCH 5 alerts": return obj("alert", alert(modifyAlert(r, a, Long.parseLong(seg.get(4)))));
            case "DELETE 5 alerts": {
                ledger.deleteAlert(a, Long.parseLong(seg.get(4)));
                return obj("alertID", seg.get(4));
            }
            case "PUT 6 alerts": {
                if (!seg.get(5).equals("cancel")) return null;
                ledger.deleteAlert(a, Long.parseLong(seg.get(4)));
                return obj("alertID", seg.get(4));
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
    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    // ---------------------------------------------------------------- accounts, instruments, prices

    private Map<String, Object> account(Account a, boolean full) {
        Ledger.Summary summary = ledger.summary(a);
        Map<String, Object> m = obj("id", a.id, "alias", a.alias, "currency", a.currency,
                "balance", Market.fmt(a.balance, 4), "pl", Market.fmt(a.pl, 4), "resettablePL", Market.fmt(a.pl, 4),
                "financing", Market.fmt(a.financing, 4), "unrealizedPL", Market.fmt(summary.unrealizedPL(), 4),
                "NAV", Market.fmt(summary.nav(), 4), "marginRate", String.valueOf(a.marginRate),
                "marginUsed", Market.fmt(summary.marginUsed(), 4), "marginAvailable", Market.fmt(summary.marginAvailable(), 4),
                "positionValue", Market.fmt(summary.positionValue(), 4),
                "marginCloseoutPercent", summary.nav() > 0 ? Market.fmt(summary.marginUsed() / 2 / summary.nav(), 5) : "0",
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
        Ledger.Summary summary = ledger.summary(a);
        List<Object> list = new ArrayList<>();
        for (String name : r.require("instruments").split(",")) {
            Instrument i = market.find(name);
            if (i == null) {
                list.add(obj("type", "PRICE", "instrument", name, "time", time(now), "status", "invalid", "tradeable", false));
                continue;
            }
            Market.Quote q = market.quote(i, now);
            int digits = i.precision;
            double step = i.pipSize() / 2;
            List<Object> bids = List.of(obj("price", Market.fmt(q.bid(), digits), "liquidity", 1000000),
                    obj("price", Market.fmt(q.bid() - step, digits), "liquidity", 5000000));
            List<Object> asks = List.of(obj("price", Market.fmt(q.ask(), digits), "liquidity", 1000000),
                    obj("price", Market.fmt(q.ask() + step, digits), "liquidity", 5000000));
            double perUnit = market.rate(i.baseCurrency(), a.currency, now) * Math.max(i.marginRate, a.marginRate);
            long available = perUnit > 0 ? Math.min(i.maxUnits, (long) (summary.marginAvailable() / perUnit)) : 0;
            double quoteHome = market.rate(i.quoteCurrency(), a.currency, now);
            list.add(obj("type", "PRICE", "instrument", i.name, "time", time(q.timeMs()), "status", "tradeable",
                    "tradeable", true, "bids", bids, "asks", asks,
                    "closeoutBid", Market.fmt(q.bid() - step, digits), "closeoutAsk", Market.fmt(q.ask() + step, digits),
                    "unitsAvailable", obj("long", String.valueOf(available), "short", String.valueOf(available)),
                    "quoteHomeConversionFactors", obj("positiveUnits", Market.fmt(quoteHome, 8),
                            "negativeUnits", Market.fmt(quoteHome, 8))));
        }
        return obj("prices", list, "time", time(now));
    }

    private Object candles(Req r, String name) {
        Instrument i = instrument(name);
        String granularity = r.param("granularity") == null ? "S5" : r.param("granularity");
        if (!Market.GRANULARITIES.containsKey(granularity)) throw new ApiError(400, 12, "Invalid granularity " + granularity);
        Long from = r.param("from") == null ? null : parseTime(r.param("from"));
        Long to = r.param("to") == null ? null : parseTime(r.param("to"));
        if (from != null && to != null && r.param("count") != null) throw new ApiError(400, 12, "count cannot be given with from and to");
        int count = r.param("count") == null ? 500 : parseInt(r.param("count"), "count");
        if (count < 1 || count > 5000) throw new ApiError(400, 12, "count must be between 1 and 5000");
        String price = r.param("price") == null ? "M" : r.param("price");
        boolean pad = Boolean.parseBoolean(r.param("padEmptyCandles"));
        List<Object> list = new ArrayList<>();
        for (Market.Candle c : market.candles(i, granularity, from, to, count, ledger.now())) {
            // A candle in which the price never ticked is listed only when the client asks for padding.
            if (c.volume() == 0 && !pad) continue;
            Map<String, Object> m = obj("time", time(c.startMs()), "volume", c.volume(), "complete", c.complete());
            if (price.contains("B")) m.put("bid", ohlc(c, -c.halfSpread(), i.precision));
            if (price.contains("A")) m.put("ask", ohlc(c, c.halfSpread(), i.precision));
            if (price.contains("M")) m.put("mid", ohlc(c, 0, i.precision + 1));
            list.add(m);
        }
        return obj("instrument", i.name, "granularity", granularity, "candles", list);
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

    private static Map<String, Object> ohlc(Market.Candle c, double shift, int digits) {
        return obj("o", Market.fmt(c.o() + shift, digits), "h", Market.fmt(c.h() + shift, digits),
                "l", Market.fmt(c.l() + shift, digits), "c", Market.fmt(c.c() + shift, digits));
    }

    // ---------------------------------------------------------------- positions and trades

    private Map<String, Object> position(Account a, Position p) {
        int digits = p.inst.precision + 1;
        return obj("instrument", p.inst.name, "pl", Market.fmt(p.pl, 4),
                "unrealizedPL", Market.fmt(p.longPL + p.shortPL, 4), "marginUsed", Market.fmt(p.margin, 4),
                "long", side(p.longUnits, p.longAvg, p.longPL, p.longIds, digits),
                "short", side(p.shortUnits, p.shortAvg, p.shortPL, p.shortIds, digits));
    }

    private static Map<String, Object> side(int units, double avg, double upl, List<Long> ids, int digits) {
        Map<String, Object> m = obj("units", String.valueOf(units), "unrealizedPL", Market.fmt(upl, 4));
        if (units != 0) {
            m.put("averagePrice", Market.fmt(avg, digits));
            List<String> tids = new ArrayList<>();
            for (Long id : ids) tids.add(String.valueOf(id));
            m.put("tradeIDs", tids);
        }
        return m;
    }

    private Object closeout(Req r, Account a, Instrument i) {
        JsonNode body = r.json == null ? TradingServer.MAPPER.createObjectNode() : r.json;
        int longUnits = closeUnits(text(body, "longUnits")), shortUnits = closeUnits(text(body, "shortUnits"));
        Txn[] res = ledger.closePosition(a, i, longUnits, shortUnits);
        List<String> related = new ArrayList<>();
        for (Txn t : res) if (t != null) related.add(id(t.id));
        return obj("longOrderCreateTransaction", res[0] == null ? null : txn(a, res[0]),
                "longOrderFillTransaction", res[1] == null ? null : txn(a, res[1]),
                "shortOrderCreateTransaction", res[2] == null ? null : txn(a, res[2]),
                "shortOrderFillTransaction", res[3] == null ? null : txn(a, res[3]),
                "relatedTransactionIDs", related, "lastTransactionID", id(a.lastTxId));
    }

    private static int closeUnits(String units) {
        if (units == null || units.equals("NONE")) return 0;
        if (units.equals("ALL")) return -1;
        int count = parseInt(units, "units");
        if (count <= 0) throw new ApiError(400, 14, "Invalid units " + units);
        return count;
    }

    private Map<String, Object> trade(Account a, Trade t) {
        int digits = t.inst.precision;
        Market.Quote q = market.quote(t.inst, ledger.now());
        double upl = ((t.isLong() ? q.bid() : q.ask()) - t.price) * t.units
                * market.rate(t.inst.quoteCurrency(), a.currency, q.timeMs());
        double margin = Math.abs(t.units) * market.rate(t.inst.baseCurrency(), a.currency, q.timeMs())
                * Math.max(t.inst.marginRate, a.marginRate);
        // Trade financing is fixed at zero in this stub, while on the broker's v20 service open
        // trades accrue financing over time.
        Map<String, Object> m = obj("id", id(t.id), "instrument", t.inst.name, "price", Market.fmt(t.price, digits),
                "openTime", time(t.openMs), "state", "OPEN", "initialUnits", String.valueOf(t.initialUnits),
                "currentUnits", String.valueOf(t.units), "realizedPL", Market.fmt(t.realizedPL, 4),
                "unrealizedPL", Market.fmt(upl, 4), "marginUsed", Market.fmt(margin, 4), "financing", "0.0000");
        if (t.sl != null) m.put("stopLossOrder", depOrder(t, t.sl.id, "STOP_LOSS", t.sl.price));
        if (t.tp != null) m.put("takeProfitOrder", depOrder(t, t.tp.id, "TAKE_PROFIT", t.tp.price));
        if (t.ts != null) {
            m.put("trailingStopLossOrder", obj("id", id(t.ts.id), "type", "TRAILING_STOP_LOSS", "tradeID", id(t.id),
                    "distance", Market.fmt(t.ts.distance, digits), "trailingStopValue", Market.fmt(t.ts.level(t.isLong()), digits),
                    "state", "PENDING", "timeInForce", "GTC"));
        }
        return m;
    }

    private static Map<String, Object> depOrder(Trade t, long id, String type, double price) {
        return obj("id", id(id), "type", type, "tradeID", id(t.id), "price", Market.fmt(price, t.inst.precision),
                "state", "PENDING", "timeInForce", "GTC", "triggerCondition", "DEFAULT");
    }

    /**
     * Lists every open trade, newest first, and reads only the id and instrument filters: the
     * state, count and beforeID parameters of the broker's v20 service are ignored, so closed
     * trades never appear and there is no 50-trade default limit.
     */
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
        int count = units == null || units.equals("ALL") ? 0 : parseInt(units, "units");
        if (units != null && !units.equals("ALL") && count <= 0) throw new ApiError(400, 14, "Invalid units " + units);
        Txn fill = ledger.closeTrade(a, tradeId, count);
        Txn create = null;
        for (Txn t : a.txns) if (t.id == fill.orderId) create = t;
        return obj("orderCreateTransaction", create == null ? null : txn(a, create), "orderFillTransaction", txn(a, fill),
                "relatedTransactionIDs", List.of(id(fill.orderId), id(fill.id)), "lastTransactionID", id(a.lastTxId));
    }

    private Object modifyTrade(Req r, Account a, long tradeId) {
        JsonNode body = body(r);
        Trade t = ledger.trade(a, tradeId);
        List<Txn> done = ledger.modifyTrade(a, tradeId, exit(body, "stopLoss", "price", t.inst),
                exit(body, "takeProfit", "price", t.inst), exit(body, "trailingStopLoss", "distance", t.inst));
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
    private static Double exit(JsonNode body, String field, String key, Instrument i) {
        if (!body.has(field)) return null;
        JsonNode value = body.get(field);
        if (value.isNull()) return Double.NaN;
        String priceText = text(value, key);
        if (priceText == null) throw new ApiError(400, field.equals("takeProfit") ? 21 : 19, "Missing " + field + "." + key);
        return price(priceText, i, field);
    }

    // ---------------------------------------------------------------- orders

    private Map<String, Object> order(Order o) {
        int digits = o.inst.precision;
        Map<String, Object> sl = o.sl == null ? null : obj("price", Market.fmt(o.sl, digits));
        Map<String, Object> tp = o.tp == null ? null : obj("price", Market.fmt(o.tp, digits));
        return obj("id", id(o.id), "createTime", time(o.createMs), "state", "PENDING", "type", o.type,
                "instrument", o.inst.name, "units", String.valueOf(o.units), "price", Market.fmt(o.price, digits),
                "priceBound", o.bound == null ? null : Market.fmt(o.bound, digits), "timeInForce", o.tif,
                "gtdTime", o.gtdMs == 0 ? null : time(o.gtdMs), "positionFill", "DEFAULT", "triggerCondition", "DEFAULT",
                "stopLossOnFill", sl, "takeProfitOnFill", tp, "stopLoss", sl, "takeProfit", tp,
                "trailingStopLossOnFill", o.ts == null ? null : obj("distance", Market.fmt(o.ts, digits)),
                "replacesOrderID", o.replaces == null ? null : id(o.replaces));
    }

    /**
     * As with trades, only pending orders are listed, all of them, and the state and count
     * parameters that the broker's v20 service honours are not read.
     */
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
        JsonNode orderJson = body(r).get("order");
        if (orderJson == null || !orderJson.isObject()) throw new ApiError(400, 17, "Missing order");
        String type = text(orderJson, "type") == null ? "MARKET" : text(orderJson, "type");
        Instrument i = market.find(text(orderJson, "instrument"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + text(orderJson, "instrument"));
        if (text(orderJson, "units") == null) throw new ApiError(400, 17, "Missing units");
        int units = parseInt(text(orderJson, "units"), "units");
        String tif = text(orderJson, "timeInForce");
        long gtd = 0;
        if ("GTD".equals(tif)) {
            if (text(orderJson, "gtdTime") == null) throw new ApiError(400, 16, "GTD order without gtdTime");
            gtd = parseTime(text(orderJson, "gtdTime"));
        }
        JsonNode sl = orderJson.get("stopLossOnFill"), tp = orderJson.get("takeProfitOnFill"), ts = orderJson.get("trailingStopLossOnFill");
        return new OrderSpec(type, i, units, price(text(orderJson, "price"), i, "price"), price(text(orderJson, "priceBound"), i, "priceBound"),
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
        Changes changes = ledger.changesAfter(a, since);
        Ledger.Summary summary = ledger.summary(a);
        List<Object> txns = new ArrayList<>();
        for (Txn t : changes.txns) txns.add(txn(a, t));
        return obj("changes", obj("orderIDsCreated", strs(changes.ordersCreated), "orderIDsCancelled", strs(changes.ordersCancelled),
                        "orderIDsFilled", strs(changes.ordersFilled), "orderIDsTriggered", strs(changes.ordersTriggered),
                        "tradeIDsOpened", strs(changes.tradesOpened), "tradeIDsReduced", strs(changes.tradesReduced),
                        "tradeIDsClosed", strs(changes.tradesClosed), "transactions", txns),
                "state", obj("unrealizedPL", Market.fmt(summary.unrealizedPL(), 4), "NAV", Market.fmt(summary.nav(), 4),
                        "marginUsed", Market.fmt(summary.marginUsed(), 4), "marginAvailable", Market.fmt(summary.marginAvailable(), 4),
                        "positionValue", Market.fmt(summary.positionValue(), 4)),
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
        List<Txn> inRange = new ArrayList<>();
        for (Txn t : ledger.txnsAfter(a, 0)) if (t.time >= from && t.time <= to) inRange.add(t);
        List<String> pages = new ArrayList<>();
        for (int k = 0; k < inRange.size(); k += size) {
            pages.add("/v2/accounts/" + a.id + "/transactions/idrange?from=" + inRange.get(k).id + "&to="
                    + inRange.get(Math.min(inRange.size(), k + size) - 1).id);
        }
        return obj("count", inRange.size(), "pageSize", size, "pages", pages, "lastTransactionID", id(a.lastTxId));
    }

    private Map<String, Object> txn(Account a, Txn t) {
        int digits = t.inst == null ? 5 : t.inst.precision;
        // Each transaction gets its own id as batchID, where the broker's v20 service gives every
        // transaction created by one request the id of the first of them.
        Map<String, Object> m = obj("id", id(t.id), "time", time(t.time), "userID", a.owner.userId, "accountID", a.id,
                "batchID", id(t.id), "type", t.type, "reason", t.reason, "instrument", t.inst == null ? null : t.inst.name,
                "units", t.inst == null || t.tradeId != null && !t.type.equals("MARKET_ORDER") ? null : String.valueOf(t.units),
                "price", t.price == null ? null : Market.fmt(t.price, digits), "priceBound", t.bound == null ? null : Market.fmt(t.bound, digits),
                "timeInForce", t.tif, "gtdTime", t.gtdMs == null ? null : time(t.gtdMs),
                "orderID", t.orderId == null ? null : id(t.orderId), "tradeID", t.tradeId == null ? null : id(t.tradeId),
                "replacesOrderID", t.replacesId == null ? null : id(t.replacesId),
                "amount", t.amount == null ? null : Market.fmt(t.amount, 4),
                "accountBalance", t.balance == null ? null : Market.fmt(t.balance, 4));
        if (t.type.equals("ORDER_FILL")) {
            m.put("fillReason", t.reason);
            m.put("pl", Market.fmt(t.pl, 4));
            // Fill financing, like the financing of each closed or reduced trade in closedJson, is
            // always zero here, unlike the broker's v20 service.
            m.put("financing", "0.0000");
            if (t.tradeOpened != null) {
                int opened = t.units;
                for (Closed c : t.closed) opened -= c.units();
                if (t.reduced != null) opened -= t.reduced.units();
                m.put("tradeOpened", obj("tradeID", id(t.tradeOpened), "units", String.valueOf(opened), "price", Market.fmt(t.price, digits)));
            }
            List<Object> closed = new ArrayList<>();
            for (Closed c : t.closed) closed.add(closedJson(c, digits));
            m.put("tradesClosed", closed);
            if (t.reduced != null) m.put("tradeReduced", closedJson(t.reduced, digits));
        } else if (t.type.endsWith("_ORDER") && !t.type.equals("MARKET_ORDER") && t.tradeId == null) {
            if (t.sl != null) m.put("stopLossOnFill", obj("price", Market.fmt(t.sl, digits)));
            if (t.tp != null) m.put("takeProfitOnFill", obj("price", Market.fmt(t.tp, digits)));
            if (t.ts != null) m.put("trailingStopLossOnFill", obj("distance", Market.fmt(t.ts, digits)));
        } else if (t.type.equals("TRAILING_STOP_LOSS_ORDER")) {
            m.put("distance", Market.fmt(t.ts, digits));
        } else if (t.type.equals("MARKET_ORDER")) {
            if (t.sl != null) m.put("stopLossOnFill", obj("price", Market.fmt(t.sl, digits)));
            if (t.tp != null) m.put("takeProfitOnFill", obj("price", Market.fmt(t.tp, digits)));
            if (t.ts != null) m.put("trailingStopLossOnFill", obj("distance", Market.fmt(t.ts, digits)));
            if (t.tradeId != null) m.put("tradeClose", obj("tradeID", id(t.tradeId), "units", String.valueOf(Math.abs(t.units))));
        }
        return m;
    }

    private static Map<String, Object> closedJson(Closed c, int digits) {
        return obj("tradeID", id(c.tradeId()), "units", String.valueOf(c.units()), "realizedPL", Market.fmt(c.pl(), 4),
                "price", Market.fmt(c.price(), digits), "financing", "0.0000");
    }

    // ---------------------------------------------------------------- price alerts

    private Map<String, Object> alert(Alert al) {
        int digits = al.inst.precision;
        return obj("id", id(al.id), "instrument", al.inst.name, "price", Market.fmt(al.price, digits),
                "priceType", al.priceType.toUpperCase(), "triggerCondition", al.above ? "ABOVE" : "BELOW",
                "state", al.state, "createTime", time(al.createMs), "expiryTime", al.expiryMs == 0 ? null : time(al.expiryMs),
                "triggeredTime", al.triggeredMs == null ? null : time(al.triggeredMs),
                "triggeredPrice", al.triggeredPrice == null ? null : Market.fmt(al.triggeredPrice, digits));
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
        JsonNode body = body(r);
        JsonNode alertJson = body.has("alert") ? body.get("alert") : body;
        Instrument i = market.find(text(alertJson, "instrument"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + text(alertJson, "instrument"));
        if (text(alertJson, "price") == null) throw new ApiError(400, 15, "Missing price");
        return ledger.createAlert(a, i, price(text(alertJson, "price"), i, "price"), text(alertJson, "priceType"),
                text(alertJson, "expiryTime") == null ? 0 : parseTime(text(alertJson, "expiryTime")));
    }

    private Alert modifyAlert(Req r, Account a, long id) {
        JsonNode body = body(r);
        JsonNode alertJson = body.has("alert") ? body.get("alert") : body;
        Alert al = ledger.alert(a, id);
        return ledger.modifyAlert(a, id, price(text(alertJson, "price"), al.inst, "price"), text(alertJson, "priceType"),
                alertJson.has("expiryTime") ? (text(alertJson, "expiryTime") == null ? 0L : parseTime(text(alertJson, "expiryTime"))) : null);
    }
}
