package unnamed;

import android.content.Context;

import com.solnofen.fxtrade.sdk.network.legacy.LegacyEndpoints;
import com.solnofen.fxtrade.sdk.network.network.V20Endpoints;

/**
 * One trading platform (practice or live) of one server environment. Its server addresses are the app's endpoint settings
 * for the platform's key ("practice" or "trade"): the v20 API and stream from V20Endpoints
 * (endpoints.txt), the sign-in and proprietary services from LegacyEndpoints (endpoints-legacy.txt).
 */
public class Platform {
    private final int id;
    private final String name;
    private final String environmentName;
    private final boolean live;

    public Platform(int id, String name, String environmentName, boolean live) {
        this.id = id;
        this.name = name;
        this.environmentName = environmentName;
        this.live = live;
    }

    private static Context context() {
        return BaseApplication.instance;
    }

    /** The endpoint key of this platform in the endpoint files. */
    public String getPreferencesKey() {
        return live ? "trade" : "practice";
    }

    private static String trimmed(String url) {
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private String v20Endpoint() {
        return trimmed(V20Endpoints.getEndpoints(context()).getProperty(getPreferencesKey()));
    }

    private String legacyEndpoint() {
        return trimmed(LegacyEndpoints.getEndpoints(context()).getProperty(getPreferencesKey()));
    }

    public int getId() {
        return id;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isPractice() {
        return !live;
    }

    public boolean isReadOnly() {
        return false;
    }

    public String getClientName() {
        return "fxtrade-android";
    }

    public String getApiUrl() {
        return v20Endpoint();
    }

    public String getStreamUrl() {
        return v20Endpoint();
    }

    public String getAuthUrl() {
        return legacyEndpoint();
    }

    public String getProprietaryUrl() {
        return legacyEndpoint();
    }

    public String getNewsUrl() {
        return legacyEndpoint();
    }

    public String getCalendarUrl() {
        return legacyEndpoint();
    }

    public String getSignalsUrl() {
        return legacyEndpoint();
    }

    /** The web hub (account pages in the browser): the web services' endpoint setting, as the other addresses. */
    public String getHubUrl() {
        return legacyEndpoint();
    }

    /** The server environment (PRODUCTION, STAGING, UAT) the platform belongs to. */
    public String getEnvironmentName() {
        return environmentName;
    }

    public String getEnvironmentUrl() {
        return getApiUrl();
    }

    @Override
    public String toString() {
        return name;
    }
}
