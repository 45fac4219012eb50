package unnamed;

import com.solnofen.fxtrade.FundingAccountInfo;

/**
 * A screen that opens the deposit flow when an account's "add funds" is tapped; sourceTab names
 * the tab it was tapped in.
 */
public interface AddFundsListener {
    void onAddFunds(FundingAccountInfo account, String sourceTab);
}
