/*
 * Builds one "Identify" analytics event from the caller's user id and the ids of the given user
 * and trading account.
 */
package unnamed;

import com.solnofen.fxtrade.core.model.TradingAccount;
import com.solnofen.fxtrade.core.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the signed-in user to the app's analytics.
 */
public class UserTracker {
    public void identify(User user, TradingAccount account, String userId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("userId", userId);
        // A null user or account still adds its key, mapped to null.
        properties.put("user", user == null ? null : user.getId());
        properties.put("account", account == null ? null : account.getId());
        Analytics.getInstance().track("Identify", properties);
    }
}
