package unnamed;

import android.content.Context;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Drops what the HTTP clients hold on sign-out: running calls, pooled connections and cached
 * responses.
 */
public final class NetworkCleaner {
    private NetworkCleaner() {
    }

    public static void clearClients(Context context, List<OkHttpClient> clients) {
        for (OkHttpClient client : clients) {
            client.dispatcher().cancelAll();
            client.connectionPool().evictAll();
            if (client.cache() != null) {
                try {
                    client.cache().evictAll();
                } catch (java.io.IOException e) {
                    Logger.logException(e, "Cannot clear the HTTP cache");
                }
            }
        }
    }
}
