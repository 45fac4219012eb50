package unnamed;

import com.solnofen.fxtrade.FundingAccountInfo;

/**
 * Told which account the user picked to fund, with the message to show when funding it is not
 * allowed. A tab page of the platform screen: the screen's add funds (AddFundsListener) reaches it.
 */
public interface FundingAccountListener extends AddFundsListener {
    void onFundingAccountSelected(FundingAccountInfo info, String alertMessage);

    @Override
    default void onAddFunds(FundingAccountInfo account, String sourceTab) {
        onFundingAccountSelected(account, sourceTab);
    }
}
