// Stand-in for the broker's trading API, for local runs and tests: a small HTTP server on the
// loopback interface that answers the app's legacy (/v1, *.json) and v20 (/v2/accounts...)
// trading requests, its calendar, news, funding, gateway and sign-in requests, from the
// instruments, accounts, events and news it ships. Start it with start(port), or from the command
// line: java stubs.server.TradingServer [port].
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/**
 * Loads the bundled instruments, accounts, calendar and news resources, builds the market, ledger
 * and the three request handlers from them, and serves HTTP on the loopback address with eight
 * daemon worker threads. Each request is parsed, ticks the ledger, and is routed by path: paths
 * ending in .json go to the legacy handler, v2 accounts, instruments or users and v3 instruments
 * go to the v20 handler, and the rest go to content. A refused request gets its HTTP status with a
 * JSON or plain-text error body, depending on the User-Agent. After start, the ledger also ticks
 * once a second until stop.
 */
public final class TradingServer {

    /** A refused request: answered with the HTTP status and a "code: message" body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A reply that is not JSON (the registration page). */
    record Raw(int status, String contentType, String body) {}

    /** One request: method, path segments, query and form parameters, JSON body, headers. */
    static final class Req {
        final String method, path;
        final List<String> seg;
        final Map<String, String> params = new LinkedHashMap<>();
        final JsonNode json;
        final HttpExchange exchange;

        Req(HttpExchange ex, ObjectMapper mapper) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod().toUpperCase();
            String normalized = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (normalized.length() > 1 && normalized.endsWith("/")) normalized = normalized.substring(0, normalized.length() - 1);
            path = normalized;
            seg = new ArrayList<>();
            for (String part : normalized.split("/")) if (!part.isEmpty()) seg.add(decode(part));
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonNode parsed = null;
            if (text.startsWith("{") || text.startsWith("[")) parsed = mapper.readTree(text);
            else if (!text.isEmpty()) parseForm(text);
            json = parsed;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.putIfAbsent(key, value);
            }
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        /** The first non-empty query or form parameter among the names. */
        String param(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) return value;
            }
            return null;
        }

        String require(String name) {
            String value = param(name);
            if (value == null) throw new ApiError(400, 17, "Missing argument " + name);
            return value;
        }

        /** The session token: the session_token parameter or an Authorization: Bearer header. */
        String token() {
            String token = param("session_token");
            if (token != null) return token;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return authorization.substring(7).trim();
            return null;
        }

        boolean is(String expectedMethod, int segments, String... fixed) {
            if (!method.equals(expectedMethod) || seg.size() != segments) return false;
            for (int i = 0; i < fixed.length; i++) {
                if (fixed[i] != null && !fixed[i].equals(seg.get(i))) return false;
            }
            return true;
        }
    }

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService workers;
    private final ScheduledExecutorService ticker;
    final Ledger ledger;
    final LegacyApi legacy;
    final V20Api v20;
    final Content content;

    private TradingServer(int port, LongSupplier clock) throws IOException {
        Market market = new Market(load("instruments.json"));
        ledger = new Ledger(market, load("accounts.json"), clock);
        legacy = new LegacyApi(ledger);
        v20 = new V20Api(ledger);
        content = new Content(ledger, load("calendar.json"), load("news.json"), clock.getAsLong());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newFixedThreadPool(8, r -> daemon(r, "trading-server"));
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        ticker = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "trading-server-tick"));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static TradingServer start(int port) {
        try {
            TradingServer server = new TradingServer(port, System::currentTimeMillis);
            server.http.start();
            server.ticker.scheduleAtFixedRate(() -> {
                try {
                    server.ledger.tick();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, 1, 1, TimeUnit.SECONDS);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the trading server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The card payment gateway the funding service charges deposits through. */
    public PaymentGateway paymentGateway() {
        return content.gateway;
    }

    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        workers.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        TradingServer server = start(port);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    static JsonNode load(String name) throws IOException {
        try (InputStream in = TradingServer.class.getResourceAsStream("/stubs/server/" + name)) {
            if (in == null) throw new IOException("Missing resource /stubs/server/" + name);
            return MAPPER.readTree(in);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            Req r = new Req(ex, MAPPER);
            ledger.tick();
            Object res = route(r);
            if (res == null) throw new ApiError(404, 12, "No such endpoint: " + r.method + " " + r.path);
            if (res instanceof Raw raw) {
                status = raw.status();
                type = raw.contentType();
                out = raw.body().getBytes(StandardCharsets.UTF_8);
            } else {
                if (r.method.equals("POST") && r.seg.size() > 1 && r.seg.get(0).equals("v2")) status = 201;
                out = MAPPER.writeValueAsBytes(res);
            }
        } catch (ApiError e) {
            status = e.status;
            String agent = ex.getRequestHeaders().getFirst("User-Agent");
            if (agent != null && agent.startsWith("androidfx/")) {
                // The app's NetworkHolder managers (ApiClient) read a JSON error body.
                type = "application/json";
                out = MAPPER.writeValueAsBytes(obj("errorCode", String.valueOf(e.code), "errorMessage", e.getMessage()));
            } else {
                type = "text/plain";
                out = (e.code + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | com.fasterxml.jackson.core.JsonProcessingException e) {
            status = 400;
            type = "text/plain";
            out = ("12: Invalid argument: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            out = ("9: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type.contains("charset=") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(Req r) {
        String first = r.seg.isEmpty() ? "" : r.seg.get(0);
        if (r.path.endsWith(".json")) return legacy.handle(r);
        if (first.equals("v2") && r.seg.size() > 1
                && Arrays.asList("accounts", "instruments", "users").contains(r.seg.get(1))
                || first.equals("v3") && r.seg.size() > 1 && r.seg.get(1).equals("instruments")) {
            return v20.handle(r);
        }
        return content.handle(r);
    }

    // ---------------------------------------------------------------- shared helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int parseInt(String v, String name) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return new java.math.BigDecimal(v.trim()).intValueExact();
            } catch (ArithmeticException | NumberFormatException e2) {
                throw new ApiError(400, 14, "Invalid " + name + ": " + v);
            }
        }
    }

    /** A price given by the client: must be a number with no more digits than the instrument's precision. */
    static Double price(String v, Market.Instrument inst, String name) {
        if (v == null) return null;
        java.math.BigDecimal decimal;
        try {
            decimal = new java.math.BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 15, "Invalid " + name + ": " + v);
        }
        if (inst != null && decimal.stripTrailingZeros().scale() > inst.precision) {
            throw new ApiError(400, 65, "Invalid precision of " + name + ": " + v);
        }
        return decimal.doubleValue();
    }
}
