package unnamed;

import com.solnofen.fxtrade.FundingAccountInfo;
import com.solnofen.fxtrade.payment.DepositFragment;

/**
 * A host that makes the deposit screen for a funding account.
 */
public interface DepositListener {
    DepositFragment createDepositFragment(FundingAccountInfo accountInfo);
}
