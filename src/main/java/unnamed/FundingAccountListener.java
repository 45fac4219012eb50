package unnamed;

import com.solnofen.fxtrade.FundingAccountInfo;

/**
 * Told which account the user picked to fund, with the message to show when funding it is not
 * allowed.
 */
public interface FundingAccountListener {
    void onFundingAccountSelected(FundingAccountInfo info, String alertMessage);
}
