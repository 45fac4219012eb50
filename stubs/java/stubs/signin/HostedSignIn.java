/*
 * Stand-in for Auth0's hosted sign-in: the Universal Login page that WebAuthProvider opens in a
 * browser, and the Auth0 tenant behind it. Neither can run here (no browser; and Auth0 checks the
 * id token's RS256 signature, while the stand-in trading server signs HS256). A run completes the
 * sign-in that the app started with WebAuthProvider.login(...).start(...) by calling
 * complete(username, password): the user's tokens come from the trading server's POST /oauth/token
 * on the Auth0 account's domain (the app's sign-in endpoint setting), and the pending sign-in's
 * callback gets them as Auth0 Credentials, or the AuthenticationException the server's refusal
 * makes. The tenant is the stand-in server on this machine, which speaks plain HTTP, so the
 * domain's https scheme becomes http.
 */
package stubs.signin;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HostedSignIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HostedSignIn() {
    }

    /** True while a web sign-in started by the app waits for the user. */
    public static boolean isPending() {
        return WebAuthProvider.getManagerInstance$auth0_release() != null;
    }

    /**
     * Signs the pending web sign-in in with a user name and password and hands its callback the
     * result. Returns false when no sign-in is pending.
     */
    @SuppressWarnings("unchecked")
    public static boolean complete(String username, String password) {
        Object manager = WebAuthProvider.getManagerInstance$auth0_release();
        if (manager == null) {
            return false;
        }
        Auth0 account = (Auth0) field(manager, "account");
        Callback<Credentials, AuthenticationException> callback =
                (Callback<Credentials, AuthenticationException>) field(manager, "callback");
        WebAuthProvider.resetManagerInstance$auth0_release();
        try {
            callback.onSuccess(requestTokens(account, username, password));
        } catch (AuthenticationException e) {
            callback.onFailure(e);
        }
        return true;
    }

    /** Password sign-in at the account's domain: POST /oauth/token, made into Auth0 Credentials. */
    public static Credentials requestTokens(Auth0 account, String username, String password) throws AuthenticationException {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("grant_type", "password");
        body.put("client_id", account.getClientId());
        body.put("username", username);
        body.put("password", password);
        body.put("scope", "openid profile email offline_access");
        String url = account.getDomainUrl().replaceFirst("^https://", "http://");
        url = (url.endsWith("/") ? url : url + "/") + "oauth/token";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MAPPER.writeValueAsBytes(body));
            }
            int status = connection.getResponseCode();
            String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                throw new AuthenticationException(status == 401 || status == 403 ? "invalid_grant" : "a0.sign_in_failed", text.trim());
            }
            JsonNode json = MAPPER.readTree(text);
            Date expiresAt = new Date(System.currentTimeMillis() + json.path("expires_in").asLong() * 1000L);
            return new Credentials(json.path("id_token").asText(), json.path("access_token").asText(),
                    json.path("token_type").asText("Bearer"), json.path("refresh_token").asText(null), expiresAt,
                    json.path("scope").asText(null));
        } catch (IOException e) {
            throw new AuthenticationException("a0.network_error", e);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No pending web sign-in: " + e);
        }
    }
}
