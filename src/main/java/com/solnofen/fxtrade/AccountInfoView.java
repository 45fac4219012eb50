/*
 * Header table that shows the active account's name, NAV, balance, profit and loss and margin
 * figures, with the detail rows folding open and shut beneath the name. The constructor registers
 * the view with MainApplication for account changes, and once inflation finishes it binds its
 * views and fetches the active account's details under a fixed key; each change of account fetches
 * again. Results for any other account id are ignored. Detaching from the window calls release,
 * which removes the listener and clears the fetch under that key.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.logging.Log;

import java.math.BigDecimal;
import java.util.Locale;

import unnamed.ActiveStateListener;
import unnamed.TradeFacade;

public class AccountInfoView extends TableLayout implements ActiveStateListener {
    private static final String WATCH_ACCOUNT_DETAILS_KEY = "AccountInfoView#WatchAccountDetails";
    private TextView mHeaderValue;
	private TextView mNavValue;
    private TextView mBalanceValue;
    private TextView mUnrealizedPL;
    private TextView mRealizedValue;
    private TextView mMarginUsedValue;
    private TextView mMarginAvailable;
    private TextView mAccountName;
    private View mNavRow;
    private View mBalanceRow;
    private View mUnrealizedPLRow;
    private View mRealizedPLRow;
    private View mMarginUsedRow;
    private View mMarginAvailableRow;
    private AccountsDisplayInterface mAccountsDisplay;
    /**
     * Every figure is shown with this many decimal places.
     */
    private final int SCALE_ACCOUNT_INFO = 2;
    /**
     * While true the account button is hidden; see updateRightAction.
     */
    private boolean editMode;
    private final int mProfitColor;
	private final int mLossColor;
	private final Locale mLocale;

    public AccountInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mAccountsDisplay is set only when the context implements AccountsDisplayInterface.
        if (context instanceof AccountsDisplayInterface) {
            mAccountsDisplay = (AccountsDisplayInterface)context;
        }

		// Colours and locale are read once here and used for every later update.
		Resources res = getResources();
		mProfitColor = res.getColor(R.color.global_profit);
		mLossColor = res.getColor(R.color.global_loss);
		mLocale = res.getConfiguration().locale;

		// Skipped when the view is rendered by the layout editor, so previews do not reach
		// MainApplication.
		if (!this.isInEditMode()) {
            MainApplication.instance.addAccountListener(this);
        }
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	mAccountName = findViewById(R.id.account_name_text);
    	mHeaderValue = findViewById(R.id.account_name_value);
    	mHeaderValue.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.account_header_arrow_padding));
    	mNavValue = findViewById(R.id.account_nav_value);
    	mBalanceValue = findViewById(R.id.account_balance_value);
    	mUnrealizedPL = findViewById(R.id.account_unrealizedpl_value);
    	mRealizedValue = findViewById(R.id.account_realizedpl_value);
    	mMarginUsedValue = findViewById(R.id.account_margin_used_value);
    	mMarginAvailable =findViewById(R.id.account_margin_available_value);
    	View accountProfileIcon =findViewById(R.id.account_profile_image);
    	accountProfileIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccountsDisplay .toggleAccountsPanel();
			}
		});
    	
    	
    	mNavRow = findViewById(R.id.account_nav_row);
    	mBalanceRow =findViewById(R.id.account_balance_row);
    	mUnrealizedPLRow =findViewById(R.id.account_unrealizedpl_row);
    	mRealizedPLRow = findViewById(R.id.account_realized_row);
    	mMarginUsedRow =findViewById(R.id.account_margin_used_row);
    	mMarginAvailableRow =findViewById(R.id.account_margin_available_row);
    	View hideDetailsButton= findViewById(R.id.account_profile_row);
    	
    	// The profile row is optional; when present, tapping it folds or opens the detail rows.
    	if (hideDetailsButton!=null) {
        	hideDetailsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountInfoView.this.toggleAccountDetailVisibility();
				}
			});

    	}

		// Starts the details fetch for the account active at inflation time; later accounts come
		// through onAccountChanged.
		if (!this.isInEditMode()) {
			watchAccountDetails(
					MainApplication.instance.getActiveAccount().accountId());
		}
    }
    
    public void toggleAccountDetailVisibility() {
    	// The balance row stands for all six detail rows, which showAccountDetail always sets
    	// together.
    	showAccountDetail(mBalanceRow.getVisibility()!=View.VISIBLE);
    }

	/**
	 * Switches all six detail rows at once and flips the header arrow: up when open, down when
	 * folded.
	 */
	public void showAccountDetail(boolean visible) {
		int visibility = visible?View.VISIBLE: View.GONE;
		mNavRow.setVisibility(visibility);
		mBalanceRow.setVisibility(visibility);
		mUnrealizedPLRow.setVisibility(visibility);
		mRealizedPLRow.setVisibility(visibility);
		mMarginUsedRow.setVisibility(visibility);
		mMarginAvailableRow.setVisibility(visibility);		
		if (visible) {
			mHeaderValue.setCompoundDrawablesWithIntrinsicBounds( 0,0,R.drawable.ic_arrowhead_up,0);
		} else {
			mHeaderValue.setCompoundDrawablesWithIntrinsicBounds( 0,0,R.drawable.ic_arrowhead_down,0);
		}			

	}

    public void onDataChange(FxAccount account) {
    	// Does nothing until onFinishInflate has bound the views.
    	if (mAccountName!=null) {
			ImageButton accountIcon =findViewById(R.id.account_profile_image);
    		if (account.getVersion()== FxAccount.Version.V20) {
    			accountIcon.setImageResource(R.drawable.ic_accounts_v20);
    		} else {
    			accountIcon.setImageResource(R.drawable.ic_accounts);
    		}
    		mAccountName.setText(
					getResources().getString(R.string.header_account_name_format,
							account.accountName(), account.accountCurrency())
			);

			BigDecimal unrealizedPL = account.unrealizedPl();
			BigDecimal realizedPL = account.realizedPl();

			// Set the account values
			if(account.balance() != null){
				setField(mHeaderValue, account.getNav());
				setField(mNavValue, account.getNav());
				setField(mBalanceValue,account.balance());
				setField(mUnrealizedPL, unrealizedPL);
				setField(mRealizedValue, realizedPL);
				setField(mMarginUsedValue,account.marginUsed());
				setField(mMarginAvailable,account.marginAvailable());



				// On tablets the realized and unrealized P/L take the profit colour at zero or
				// above and the loss colour below zero, e.g. -0.01 shows in the loss colour and
				// 0.00 in the profit colour.
				if (getResources().getBoolean(R.bool.is_tablet)) {

					mRealizedValue.setTextColor(realizedPL.signum() >= 0
									?mProfitColor :mLossColor);
					mUnrealizedPL.setTextColor(unrealizedPL.signum() >= 0
									?mProfitColor :mLossColor);
				}
			}
		}
	}
    
    /**
     * Cuts to two decimals toward zero before formatting for the locale, so 1234.567 shows as
     * 1234.56 and -5.678 as -5.67; values are never rounded up.
     */
    private void setField(TextView v, BigDecimal value){
    	String text =  StringUtils.bigDecimalToCurrencyString(value, mLocale,
                SCALE_ACCOUNT_INFO, BigDecimal.ROUND_DOWN);
    	v.setText(text);
    }

	@Override
	public void onAccountChanged(final FxAccount account) {
		watchAccountDetails(account.accountId());
	}

	public void watchAccountDetails(String accountId) {
        MainApplication.instance.getActiveClient().fetchAccountInfo(
                WATCH_ACCOUNT_DETAILS_KEY,
                accountId,
                new TradeFacade.Callback<FxAccount>() {

                    @Override
                    public void onError(Exception error) {
                        Log.e("AccountInfoView", "watchAccountDetails", error);
                    }

                    @Override
                    public void onSuccess(
                            FxAccount fxAccount) {
                        // Drops results whose account id differs from the one this request was
                        // made for, such as a late reply for the account in use before a switch.
                        if (fxAccount.accountId().equals(accountId)) {
                            // The figures go to this header (the layouts give it their own ids, not
                            // account_info_table, so a lookup by that id found nothing).
                            onDataChange(fxAccount);
                        }
                    }

                });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /** Stops the account-change listener and the details watch. */
    public void release() {
        // Runs on detach and can also be called directly; the fetch cache is cleared only when an
        // active client exists.
        MainApplication.instance.removeAccountListener(this);
        TradeFacade tradeFacade = MainApplication.instance.getActiveClient();
        if (tradeFacade != null) {
            tradeFacade.clearAccountCache(WATCH_ACCOUNT_DETAILS_KEY);
        }
    }

    public void setShowDetails(boolean visible) {
        showAccountDetail(visible);
    }

    public void showDetails() {
        showAccountDetail(true);
    }

    public void hideDetails() {
        showAccountDetail(false);
    }

    /** Whether the account figures (balance, NAV, P/L, margin rows) are shown. */
    public boolean isHeaderOpen() {
        // False before inflation, while the balance row is not yet bound.
        return mBalanceRow != null && mBalanceRow.getVisibility() == View.VISIBLE;
    }

    /**
     * While the watchlist is being edited, the header's account button (which opens the accounts
     * panel) is not offered.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateRightAction();
    }

    /** The platform screen's current tab; the account button follows the edit mode on every tab. */
    public void setRightActionVisibility(int tabIndex) {
        updateRightAction();
    }

    /**
     * Hides the account button while editing and shows it otherwise; does nothing if the layout
     * has no such button.
     */
    private void updateRightAction() {
        View accountButton = findViewById(R.id.account_profile_image);
        if (accountButton != null) {
            accountButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
    }
}
