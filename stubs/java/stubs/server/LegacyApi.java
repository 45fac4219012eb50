// Stand-in for the broker's trading API, for local runs and tests: the legacy requests
// (/v1/.../*.json and /v2/rate|order/*.json), with the query and form parameters and the JSON
// field names that the app's LegacyNetworkManager and login backend write and read. Times are
// epoch seconds, except the quote time, which the app keeps as given (epoch milliseconds).
package stubs.server;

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

final class LegacyApi {

    private final Ledger ledger;
    private final Market market;

    LegacyApi(Ledger ledger) {
        this.ledger = ledger;
        this.market = ledger.market;
    }

    Object handle(Req r) {
        String path = r.path.replaceFirst("^/v[12]", "");
        switch (path) {
            case "/user/login.json": return login(r);
            case "/user/register.json": return register(r);
            default: break;
        }
        User u = ledger.user(r.token());
        switch (path) {
            case "/user/logout.json": ledger.logout(r.token()); return obj("status", 1);
            // This stub sends no one-time password and always answers with status 1 and a fixed
            // 300 expiry, whereas a real one-time-password service delivers a code to the user.
            case "/user/send_otp.json": return obj("status", 1, "otpExpiryTime", 300);
            case "/account/list.json": return accountList(u);
            case "/account/status.json": return accountStatus(acct(r, u));
            case "/rate/list_symbols.json": return symbols();
            case "/rate/quote.json": return quotes(r);
            case "/rate/history.json": return history(r);
            case "/position/list.json": return positions(acct(r, u));
            case "/position/close.json": return closePosition(r, acct(r, u));
            case "/trade/list.json": return trades(r, acct(r, u));
            case "/trade/trailing_amount.json": return trailingAmounts(r, acct(r, u));
            case "/trade/open.json": return openTrade(r, acct(r, u));
            case "/trade/close.json": return closeTrade(r, acct(r, u));
            case "/trade/change.json": return changeTrade(r, acct(r, u));
            case "/trade/poll.json": return pollTrades(r, acct(r, u));
            case "/order/list.json": return orders(r, acct(r, u));
            case "/order/poll.json": return pollOrders(r, acct(r, u));
            case "/order/create.json": return createOrder(r, acct(r, u));
            case "/order/change.json": return changeOrder(r, acct(r, u));
            case "/order/delete.json": {
                Account a = acct(r, u);
                Txn t = ledger.cancelOrder(a, Long.parseLong(r.require("order_id")), "CLIENT_REQUEST");
                return obj("id", t.orderId, "transaction_id", t.id);
            }
            case "/transaction/list.json": return transactions(r, acct(r, u));
            case "/alert/list.json": return alerts(acct(r, u));
            case "/alert/create.json": return alertJson(createAlert(r, acct(r, u)));
            case "/alert/change.json": return alertJson(changeAlert(r, acct(r, u)));
            case "/alert/delete.json": {
                long id = Long.parseLong(r.require("alert_id"));
                ledger.deleteAlert(acct(r, u), id);
                return obj("id", id);
            }
            default: return null;
        }
    }

    private Account acct(Req r, User u) {
        return ledger.account(u, r.require("account_id"));
    }

    // ---------------------------------------------------------------- session

    private Object login(Req r) {
        String token;
        String username = r.param("username");
        if (r.param("password") != null || r.param("session_token") == null) {
            token = ledger.login(username, r.param("password"));
        } else {
            // second step of a one-time-password login: the temporary session becomes the session
            User u = ledger.user(r.param("session_token"));
            // Any non-null one_time_password is accepted here because its value is never compared
            // to anything, whereas a real one-time-password step rejects a wrong code.
            if (r.param("one_time_password") == null) throw new ApiError(400, 17, "Missing argument one_time_password");
            token = ledger.newSession(u);
        }
        User u = ledger.userByName(username);
        return obj("session_token", token, "username", u.username, "user_id", u.userId, "division_id", u.division);
    }

    private Object register(Req r) {
        User u = ledger.register(r.param("username"), r.param("password"), r.param("email"), r.param("name"));
        return obj("session_token", ledger.newSession(u), "username", u.username, "user_id", u.userId);
    }

    // ---------------------------------------------------------------- accounts

    private Object accountList(User u) {
        List<Object> list = new ArrayList<>();
        for (Account a : u.accounts) {
            if (!a.legacy) continue;
            list.add(obj("id", Long.parseLong(a.id), "name", a.alias, "margin_rate", a.marginRate,
                    "homecurr", a.currency, "account_property_name", a.hedging ? List.of() : List.of("NO_HEDGING")));
        }
        return obj("division_id", u.division, "markup_group_id", 1, "account_list", list);
    }

    private Object accountStatus(Account a) {
        Ledger.Summary summary = ledger.summary(a);
        return obj("account_id", Long.parseLong(a.id), "account_name", a.alias, "balance", a.balance,
                "unrealized_pl", summary.unrealizedPL(), "realized_pl", a.pl, "margin_used", summary.marginUsed(),
                "margin_avail", summary.marginAvailable(), "margin_rate", a.marginRate, "nav", summary.nav(),
                "open_trades", a.trades.size(), "open_orders", a.orders.size(), "homecurr", a.currency);
    }

    // ---------------------------------------------------------------- rates

    private Object symbols() {
        List<Object> list = new ArrayList<>();
        for (Instrument i : market.instruments.values()) {
            list.add(obj("symbol", i.legacyName(), "display_name", i.displayName, "precision", i.precision,
                    "piploc", i.pipLocation, "max_trade_units", i.maxUnits, "margin_rate", i.marginRate,
                    "type", i.type, "default_symbol", i.isDefault));
        }
        return obj("symbols", list);
    }

    private Object quotes(Req r) {
        List<Object> list = new ArrayList<>();
        long now = ledger.now();
        for (String symbol : r.require("symbols").split(",")) {
            Instrument i = market.find(symbol);
            if (i == null) throw new ApiError(400, 13, "Unknown instrument " + symbol);
            Market.Quote q = market.quote(i, now);
            list.add(obj("symbol", i.legacyName(), "time", q.timeMs(), "bid", q.bid(), "ask", q.ask()));
        }
        return obj("prices", list);
    }

    private Object history(Req r) {
        Instrument i = market.find(r.require("symbol"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + r.param("symbol"));
        String granularity = Market.granularityOf(r.param("granularity"));
        if (granularity == null) throw new ApiError(400, 12, "Invalid granularity " + r.param("granularity"));
        int points = r.param("points") == null ? 500 : parseInt(r.param("points"), "points");
        if (points < 1 || points > 5000) throw new ApiError(400, 12, "points must be between 1 and 5000");
        Long start = r.param("start") == null ? null : Long.parseLong(r.param("start")) * 1000;
        Long end = r.param("end") == null ? null : Long.parseLong(r.param("end")) * 1000;
        List<Object> list = new ArrayList<>();
        for (Market.Candle c : market.candles(i, granularity, start, end, points, ledger.now())) {
            int digits = i.precision;
            list.add(obj("time", c.startMs() / 1000,
                    "open_bid", Market.round(c.o() - c.halfSpread(), digits), "open_ask", Market.round(c.o() + c.halfSpread(), digits),
                    "max_bid", Market.round(c.h() - c.halfSpread(), digits), "max_ask", Market.round(c.h() + c.halfSpread(), digits),
                    "min_bid", Market.round(c.l() - c.halfSpread(), digits), "min_ask", Market.round(c.l() + c.halfSpread(), digits),
                    "close_bid", Market.round(c.c() - c.halfSpread(), digits), "close_ask", Market.round(c.c() + c.halfSpread(), digits),
                    "volume", c.volume(), "unstable", !c.complete()));
        }
        return obj("symbol", i.legacyName(), "granularity", r.param("granularity"), "price_points", list);
    }

    // ---------------------------------------------------------------- positions and trades

    private static String dir(int units) { return units > 0 ? "l" : "s"; }

    private Object positions(Account a) {
        List<Object> list = new ArrayList<>();
        for (Position p : ledger.positions(a)) {
            if (p.longUnits > 0) list.add(obj("symbol", p.inst.legacyName(), "dir", "l", "units", p.longUnits,
                    "avg_price", Market.round(p.longAvg, p.inst.precision + 1)));
            if (p.shortUnits < 0) list.add(obj("symbol", p.inst.legacyName(), "dir", "s", "units", -p.shortUnits,
                    "avg_price", Market.round(p.shortAvg, p.inst.precision + 1)));
        }
        return obj("open_positions", list);
    }

    private Object closePosition(Req r, Account a) {
        Instrument i = market.find(r.require("symbol"));
        Txn[] res = ledger.closePosition(a, i, -1, -1);
        List<Long> ids = new ArrayList<>();
        int units = 0;
        double value = 0, pl = 0;
        String side = null;
        for (int k = 1; k < res.length; k += 2) {
            Txn fill = res[k];
            if (fill == null) continue;
            for (Closed c : fill.closed) {
                ids.add(fill.id);
                ids.add(c.tradeId());
            }
            units += Math.abs(fill.units);
            value += Math.abs(fill.units) * fill.price;
            pl += fill.pl;
            side = dir(-fill.units);
        }
        return obj("ids", ids, "symbol", i.legacyName(), "dir", side, "total_units", units,
                "price", Market.round(value / units, i.precision), "profit", Market.round(pl, 4));
    }

    private Object tradeJson(Trade t) {
        return obj("id", t.id, "units", Math.abs(t.units), "dir", dir(t.units), "symbol", t.inst.legacyName(),
                "time", t.openMs / 1000, "price", t.price,
                "take_profit", t.tp == null ? 0 : t.tp.price, "stop_loss", t.sl == null ? 0 : t.sl.price,
                "trailing_stop", t.ts == null ? 0 : Market.round(t.ts.distance / t.inst.pipSize(), 1),
                "trailing_amount", t.ts == null ? 0 : Market.round(t.ts.level(t.isLong()), t.inst.precision));
    }

    private Object trades(Req r, Account a) {
        List<Long> ids = idList(r.param("trade_ids"));
        List<Object> list = new ArrayList<>();
        for (Trade t : a.trades) if (ids == null || ids.contains(t.id)) list.add(tradeJson(t));
        return obj("open_trades", list);
    }

    private Object trailingAmounts(Req r, Account a) {
        List<String> symbols = r.param("symbols") == null ? null : List.of(r.param("symbols").split(","));
        List<Object> list = new ArrayList<>();
        for (Trade t : a.trades) {
            if (t.ts == null || (symbols != null && !symbols.contains(t.inst.legacyName()))) continue;
            list.add(obj("id", t.id, "ta", Market.round(t.ts.level(t.isLong()), t.inst.precision)));
        }
        return obj("trailing_amounts", list);
    }

    private static int side(Req r) {
        String type = r.param("type", "side");
        if (type == null) throw new ApiError(400, 17, "Missing argument type (buy or sell)");
        return switch (type.toLowerCase()) {
            case "buy", "long", "l", "b" -> 1;
            case "sell", "short", "s" -> -1;
            default -> throw new ApiError(400, 12, "Invalid type " + type);
        };
    }

    /** A legacy trailing stop, given in pips: "0" or absent means none. */
    private static Double trailing(String v, Instrument i) {
        if (v == null) return null;
        double pips = Double.parseDouble(v);
        return pips == 0 ? Double.NaN : pips * i.pipSize();
    }

    private static Double nonZero(Double v) { return v == null || v == 0 ? null : v; }

    private Object openTrade(Req r, Account a) {
        Instrument i = market.find(r.require("symbol"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + r.param("symbol"));
        int units = parseInt(r.require("units"), "units");
        if (units < 0) throw new ApiError(400, 14, "Units must be positive");
        int sign = side(r);
        Double bound = sign > 0 ? price(r.param("high_price"), i, "high_price") : price(r.param("low_price"), i, "low_price");
        Double ts = trailing(r.param("trailing_stop"), i);
        Txn[] res = ledger.marketOrder(a, i, sign * units, nonZero(bound), nonZero(price(r.param("stop_loss"), i, "stop_loss")),
                nonZero(price(r.param("take_profit"), i, "take_profit")), ts == null || ts.isNaN() ? null : ts);
        Txn fill = res[1];
        List<Long> ids = new ArrayList<>();
        for (Closed c : fill.closed) ids.add(c.tradeId());
        if (fill.reduced != null) ids.add(fill.reduced.tradeId());
        if (fill.tradeOpened != null) ids.add(fill.tradeOpened);
        return obj("ids", ids, "price", fill.price, "symbol", i.legacyName(), "dir", dir(sign), "time", fill.time / 1000,
                "units", units, "margin_used", ledger.summary(a).marginUsed(), "transaction_id", fill.id);
    }

    private Object closeTrade(Req r, Account a) {
        long id = Long.parseLong(r.require("trade_id"));
        Trade t = ledger.trade(a, id);
        int units = r.param("units") == null ? 0 : parseInt(r.param("units"), "units");
        Txn fill = ledger.closeTrade(a, id, units);
        return obj("id", id, "price", fill.price, "profit", fill.pl, "symbol", t.inst.legacyName(), "dir", dir(-fill.units),
                "time", fill.time / 1000, "units", Math.abs(fill.units), "transaction_id", fill.id);
    }

    /** "0" removes a stop loss / take profit / trailing stop, an absent one leaves it. */
    private static Double change(String v, Instrument i, String name) {
        Double price = price(v, i, name);
        return price == null ? null : price == 0 ? Double.NaN : price;
    }

    private Object changeTrade(Req r, Account a) {
        Trade t = ledger.trade(a, Long.parseLong(r.require("trade_id")));
        ledger.modifyTrade(a, t.id, change(r.param("stop_loss"), t.inst, "stop_loss"),
                change(r.param("take_profit"), t.inst, "take_profit"), trailing(r.param("trailing_stop"), t.inst));
        return tradeJson(t);
    }

    private Object pollTrades(Req r, Account a) {
        long since = r.param("max_trade_id") == null ? 0 : Long.parseLong(r.param("max_trade_id"));
        Changes changes = ledger.changesAfter(a, since);
        List<Long> updated = new ArrayList<>(changes.tradesReduced);
        for (Long id : changes.tradesModified) if (!updated.contains(id) && !changes.tradesOpened.contains(id)) updated.add(id);
        return obj("updated", updated, "opened", changes.tradesOpened, "closed", changes.tradesClosed, "max_trade_id", a.lastTxId);
    }

    // ---------------------------------------------------------------- orders

    private static String orderType(Order o) {
        String side = o.units > 0 ? "Buy" : "Sell";
        return side + switch (o.type) {
            case "LIMIT" -> "Limit";
            case "STOP" -> "Stop";
            default -> "Entry";
        };
    }

    private Object orders(Req r, Account a) {
        List<Long> ids = idList(r.param("order_ids"));
        List<Object> list = new ArrayList<>();
        for (Order o : a.orders) {
            if (ids != null && !ids.contains(o.id)) continue;
            list.add(obj("id", o.id, "type", orderType(o), "symbol", o.inst.legacyName(), "units", Math.abs(o.units),
                    "time", o.createMs / 1000, "price", o.price, "expiry", o.gtdMs / 1000,
                    "high_limit", o.units > 0 && o.bound != null ? o.bound : 0,
                    "low_limit", o.units < 0 && o.bound != null ? o.bound : 0,
                    "stop_loss", o.sl == null ? 0 : o.sl, "take_profit", o.tp == null ? 0 : o.tp,
                    "trailing_stop", o.ts == null ? 0 : Market.round(o.ts / o.inst.pipSize(), 1)));
        }
        return obj("open_orders", list);
    }

    private Object pollOrders(Req r, Account a) {
        long since = r.param("max_order_id") == null ? 0 : Long.parseLong(r.param("max_order_id"));
        Changes changes = ledger.changesAfter(a, since);
        List<Long> deleted = new ArrayList<>();
        for (Long id : changes.ordersCancelled) if (isEntryOrder(a, id)) deleted.add(id);
        deleted.addAll(changes.ordersFilled);
        List<Long> created = new ArrayList<>(changes.ordersCreated);
        created.removeIf(id -> !isEntryOrder(a, id));
        return obj("updated", changes.ordersUpdated, "created", created, "deleted", deleted, "max_order_id", a.lastTxId);
    }

    private static boolean isEntryOrder(Account a, long id) {
        for (Txn t : a.txns) if (t.id == id) return t.orderType != null && Ledger.ENTRY_TYPES.contains(t.orderType);
        return false;
    }

    private Object createOrder(Req r, Account a) {
        Instrument i = market.find(r.require("symbol"));
        if (i == null) throw new ApiError(400, 13, "Unknown instrument " + r.param("symbol"));
        int units = parseInt(r.require("units"), "units");
        if (units < 0) throw new ApiError(400, 14, "Units must be positive");
        int sign = side(r);
        Double bound = sign > 0 ? price(r.param("high_price"), i, "high_price") : price(r.param("low_price"), i, "low_price");
        Double ts = trailing(r.param("trailing_stop"), i);
        long expiry = r.param("expiry") == null ? 0 : Long.parseLong(r.param("expiry")) * 1000;
        Txn t = ledger.createOrder(a, "MARKET_IF_TOUCHED", i, sign * units, price(r.require("price"), i, "price"), nonZero(bound),
                expiry, nonZero(price(r.param("stop_loss"), i, "stop_loss")),
                nonZero(price(r.param("take_profit"), i, "take_profit")), ts == null || ts.isNaN() ? null : ts,
                null, "CLIENT_ORDER");
        return obj("id", t.orderId, "symbol", i.legacyName(), "units", units, "price", t.price, "time", t.time / 1000);
    }

    private Object changeOrder(Req r, Account a) {
        Order o = ledger.order(a, Long.parseLong(r.require("order_id")));
        Instrument i = o.inst;
        String boundParam = o.units > 0 ? r.param("high_price") : r.param("low_price");
        Txn t = ledger.changeOrder(a, o.id, r.param("units") == null ? null : parseInt(r.param("units"), "units"),
                price(r.param("price"), i, "price"), change(boundParam, i, "bound"),
                r.param("expiry") == null ? null : Long.parseLong(r.param("expiry")) * 1000,
                change(r.param("stop_loss"), i, "stop_loss"), change(r.param("take_profit"), i, "take_profit"),
                trailing(r.param("trailing_stop"), i));
        return obj("id", o.id, "transaction_id", t.id);
    }

    // ---------------------------------------------------------------- transactions

    private Object transactions(Req r, Account a) {
        long min = r.param("min_trans_id") == null ? 0 : Long.parseLong(r.param("min_trans_id"));
        List<Object> list = new ArrayList<>();
        for (Txn t : ledger.txnsAfter(a, min - 1)) {
            Object[] tc = typeCode(t);
            if (tc == null) continue;
            Long link = t.tradeOpened != null ? t.tradeOpened : !t.closed.isEmpty() ? (Long) t.closed.get(0).tradeId()
                    : t.reduced != null ? (Long) t.reduced.tradeId() : t.tradeId;
            list.add(obj("id", t.id, "account_id", Long.parseLong(a.id), "type", tc[0], "completion_code", tc[1],
                    "symbol", t.inst == null ? "na" : t.inst.legacyName(), "units", Math.abs(t.units),
                    "time", t.time / 1000, "price", num(t.price), "balance", t.balance == null ? a.balance : t.balance,
                    "interest", 0, "profit_loss", num(t.pl), "high_order_limit", t.units > 0 ? num(t.bound) : 0,
                    "low_order_limit", t.units < 0 ? num(t.bound) : 0, "amount", num(t.amount),
                    "stop_loss", num(t.sl), "take_profit", num(t.tp),
                    "trailing_stop", t.ts == null || t.inst == null ? 0 : Market.round(t.ts / t.inst.pipSize(), 1),
                    "transaction_link", link == null ? 0 : link, "order_link", t.orderId == null ? 0 : t.orderId,
                    "expiry", t.gtdMs == null ? 0 : t.gtdMs / 1000));
        }
        return obj("transactions", list);
    }

    private static double num(Double value) { return value == null ? 0 : value; }

    /** The legacy type and completion code of a transaction; null for ones the legacy history leaves out. */
    private static Object[] typeCode(Txn t) {
        String side = t.units > 0 ? "Buy" : "Sell";
        switch (t.type) {
            case "CREATE": return new Object[]{"CreateAccount", 200};
            case "TRANSFER_FUNDS": return t.amount != null && t.amount < 0 ? new Object[]{"DelFunds", 602} : new Object[]{"AddFunds", 601};
            case "MARKET_ORDER": return t.reason.equals("CLIENT_ORDER") ? new Object[]{side + "Market", 100} : null;
            case "MARKET_IF_TOUCHED_ORDER": return new Object[]{side + "Entry", 100};
            case "LIMIT_ORDER": return new Object[]{side + "Limit", 100};
            case "STOP_ORDER": return new Object[]{side + "Stop", 100};
            case "ORDER_UPDATE": return new Object[]{"ChangeOrder", 100};
            case "STOP_LOSS_ORDER", "TAKE_PROFIT_ORDER", "TRAILING_STOP_LOSS_ORDER":
                return t.reason.equals("ON_FILL") ? null : new Object[]{"ChangeTrade", 100};
            case "ORDER_CANCEL":
                if (t.tradeId != null) return t.reason.equals("CLIENT_REQUEST") ? new Object[]{"ChangeTrade", 100} : null;
                return new Object[]{"CloseOrder", switch (t.reason) {
                    case "TIME_IN_FORCE_EXPIRED" -> 101;
                    case "INSUFFICIENT_MARGIN" -> 108;
                    case "BOUNDS_VIOLATION" -> 118;
                    default -> 100;
                }};
            case "ORDER_FILL":
                if (t.tradeOpened != null) return new Object[]{side + "Market", t.reason.equals("MARKET_ORDER") ? 105 : 140};
                return new Object[]{t.units < 0 ? "CloseTradeB" : "CloseTradeS", switch (t.reason) {
                    case "STOP_LOSS_ORDER" -> 102;
                    case "TAKE_PROFIT_ORDER" -> 103;
                    case "TRAILING_STOP_LOSS_ORDER" -> 126;
                    default -> 100;
                }};
            default: return null;
        }
    }

    // ---------------------------------------------------------------- price alerts

    private Object alerts(Account a) {
        List<Object> list = new ArrayList<>();
        for (Alert al : a.alerts) if (al.state.equals("ACTIVE")) list.add(alertJson(al));
        return obj("open_pricealerts", list);
    }

    private static Map<String, Object> alertJson(Alert al) {
        return obj("id", al.id, "symbol", al.inst.legacyName(), "price_type", al.priceType, "price", al.price,
                "expiry", al.expiryMs / 1000, "time", al.createMs / 1000, "state", al.state);
    }

    private Alert createAlert(Req r, Account a) {
        Instrument i = market.find(r.require("symbol"));
        return ledger.createAlert(a, i, price(r.require("price"), i, "price"), r.param("price_type"),
                r.param("expiry") == null ? 0 : Long.parseLong(r.param("expiry")) * 1000);
    }

    private Alert changeAlert(Req r, Account a) {
        Alert al = ledger.alert(a, Long.parseLong(r.require("alert_id")));
        return ledger.modifyAlert(a, al.id, price(r.param("price"), al.inst, "price"), r.param("price_type"),
                r.param("expiry") == null ? null : Long.parseLong(r.param("expiry")) * 1000);
    }

    static List<Long> idList(String v) {
        if (v == null) return null;
        List<Long> ids = new ArrayList<>();
        for (String id : v.split(",")) if (!id.isBlank()) ids.add(Long.parseLong(id.trim()));
        return ids;
    }
}
