package unnamed;

import com.solnofen.fxtrade.sdk.FxAccount;

/**
 * A screen that trades on an account: the account it works on and the tab it belongs to (for the
 * analytics "Source Tab").
 */
public interface AccountScreen extends SourceTabProvider {
    FxAccount getAccount();
}
