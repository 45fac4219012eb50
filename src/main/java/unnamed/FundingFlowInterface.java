package unnamed;

import com.solnofen.fxtrade.FundingAccountInfo;
import com.solnofen.fxtrade.payment.DepositFragment;

/**
 * Callbacks of the deposit screens to the activity that hosts the funding flow.
 */
public interface FundingFlowInterface {

    DepositFragment createDepositFragment(FundingAccountInfo accountInfo);

    void onNextPressed();

    void onBackNavigated();

    void closeFlow();
}
