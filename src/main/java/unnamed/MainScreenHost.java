package unnamed;

import androidx.fragment.app.Fragment;

import com.solnofen.fxtrade.CreateOrModifyPAFrag;

/**
 * The phone screen's tabbed host: the navigation drawer, the tabs' nested screens, the trade row
 * actions, the account details and the forms it opens (PhoneImageViewActivity implements it).
 */
public interface MainScreenHost {
    void toggleNavDrawer();

    void closeNavDrawer();

    void onRatesEditModeChanged(boolean editMode);

    void dismissDepositConfirmation();

    boolean popBackStackTo(String fragmentName);

    boolean popCurrentTab();

    void onFragmentOpened(Fragment fragment);

    void onFragmentClosed(Fragment fragment);

    void submitActiveForm();

    void showOverlayFragment();

    void openPriceAlertEditor(CreateOrModifyPAFrag fragment, int identifier);

    void openAccountsList();

    void showAccounts();

    void showAccountDetails();

    void hideAccountDetails();

    void hideChart();
}
