package com.solnofen.fxtrade;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.util.StringUtils;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists one row per account. It watches each account's details and redraws whenever an update
 * arrives.
 */
public class AccountRowAdapter extends BaseAdapter {

	// prefix of the keys the adapter uses to watch account details
	private static final String WATCH_ACCOUNT_DETAILS_PREFIX = "AccountRowAdapter#WatchAccountDetails$";

	/**
	 * Stores the last selected deposit button
	 */
	private static int mDepositPressedIndex = -1;

	/** Account rows data */
	private ArrayList<FxAccount> mRowData;

	/** Current application context */
	private Context mContext;

	/** Current SOLNOFEN application */
	private final TradeApplication mApp;
	
	/** Client connection */
	private FxClient mClient;

	/**
	 * Current Locale used to format account values
	 */
	private final Locale mLocale;

	/**
	 * Current positive account value signage color
	 */
	private final int mProfitColor;
	/**
	 * Current negative account value signage color
	 */
	private final int mLossColor;

	/**
	 * Color for non selected items
	 */
	private final int mNormalColor;

	/**
	 * Color for a selected item
	 */
	private final int mSelectedColor;

	/**
	 * Callback that implements AccountRowDepositInterface
	 */
	private AccountRowDepositInterface mAccountRowDepositCallBack;

	/** Index of the selected row */
	private int mSelectedIndex = -1;

	/**
	 * Account amounts are shown with 2 decimals, rounded down, so 12.349 shows as 12.34.
	 */
	private final int SCALE_ACCOUNT_INFO = 2;

	public AccountRowAdapter(Context context, ArrayList<FxAccount> data, TradeApplication application) {

		mContext = context;
		mRowData = data;
		mApp = application;
		mClient = mApp.getFxClient();

		Resources res = context.getResources();
		mLocale = res.getConfiguration().locale;

		mProfitColor = res.getColor(R.color.global_profit);
		mLossColor = res.getColor(R.color.global_loss);
		mNormalColor = res.getColor(R.color.normal_text);
		mSelectedColor = res.getColor(R.color.selected_text);

		// The context must implement AccountRowDepositInterface. Otherwise construction fails with
		// a message that names the context.
		try {
			mAccountRowDepositCallBack = (AccountRowDepositInterface) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement AccountRowDepositInterface");
		}
	}

	/**
	 * watch account data for all the accounts in the adapter
	 */
	public void watchAccountDetails() {
		// A null or empty list has nothing to watch.
		if (mRowData == null || mRowData.size() == 0) return;

		// The loop runs over a snapshot of the current rows.
		ArrayList<FxAccount> tempRowData = new ArrayList<>();
		tempRowData.addAll(mRowData);

		for (final FxAccount account : tempRowData) {
			// The key is built per account. onError and finish() rebuild the same key to clear the
			// watch.
			mClient.watchAccountDetails(WATCH_ACCOUNT_DETAILS_PREFIX + account.accountId(), account.accountId(), new FxClient.CompletionHandler<FxAccount>() {
				@Override
				public void onSuccess(FxAccount response) {
					// The lookup runs over a copy, and the matching row is then updated in place in
					// mRowData, so the caller's list stays shared.
					ArrayList<FxAccount> tempRowData = new ArrayList<>();
					tempRowData.addAll(mRowData);

					int i = 0;
					int rowDataSize = mRowData.size();
					// This looks up the row by account id. If nothing matches, i ends equal to the
					// size and the rows stay as they were, but the list is still redrawn.
					for (;i < rowDataSize; i++) {
						FxAccount other = tempRowData.get(i);

						if (other.accountId().equals(response.accountId())) break; 
					}

					if (i < rowDataSize) mRowData.set(i, response);
					notifyDataSetChanged();
				}

				@Override
				public void onError(Exception error) {
					// A failed watch is cleared for that account only and is not retried here.
					unregisterAccountDetailsWatchKey(mClient, WATCH_ACCOUNT_DETAILS_PREFIX + account.accountId());
				}
			});
		}
	}

	/**
	 * Called when there a change to the account list, eg. account creation.
	 */
	public void notifyNewAccounts(){
		watchAccountDetails();
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 1; // Rows are the same no matter what type
	}

	@Override
	public int getItemViewType(int position) {
		return 0; // Rows are the same no matter what type
	}

	@Override
	public FxAccount getItem(int position) {
		return mRowData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return R.layout.account_row;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mRowData == null ? 0 : mRowData.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		FxAccount currentAccount = mRowData.get(position);
		View row = convertView;
		final Holder holder;

		// New rows cache their child views in a Holder kept in the view tag. Recycled rows reuse
		// that Holder.
		if (row == null) {
			row = new AccountRowView(mContext);
			holder = new Holder();
			holder.checkmarkImage = row.findViewById(R.id.check_if_active);
			holder.nameText = row.findViewById(R.id.account_name_text);
			holder.currencyText = row.findViewById(R.id.account_currency_text);
			holder.idText = row.findViewById(R.id.account_id_text);
			holder.balanceText = row.findViewById(R.id.account_balance_value);
			holder.navText = row.findViewById(R.id.account_nav_value);
			holder.marginAvailableText = row.findViewById(R.id.account_margin_available_value);
			holder.accountId = mRowData.get(position).accountId();
			holder.depositButton = row.findViewById(R.id.account_deposit_button);
			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		// A recycled Holder may still carry another account's id. It is refreshed so
		// setSelectedState checks the right account.
		String newAccountId = mRowData.get(position).accountId();
		if (!holder.accountId.equals(newAccountId)) {
			holder.accountId = newAccountId;
		}

		// Listeners are set again on every bind because the captured position changes when the row
		// is recycled.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row that is already selected does nothing. Otherwise the active
				// account changes and the list is redrawn to move the checkmark.
				if (mSelectedIndex != position) {
					mApp.setActiveAccount(mRowData.get(position));

					notifyDataSetChanged();
				} 
			}
		});
		holder.depositButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Track that the user pressed the deposit button.
				mApp.track(mApp.getString(R.string.track_tapped_add_funds));
				FxAccount account = mRowData.get(position);
				String homeCurrency = account.accountCurrency();
				// Determine whether the users home currency is fundable
				if (mApp.isCurrencyFundable(homeCurrency)) {
					FundingAccountInfo accountInfo = new FundingAccountInfo(account.accountId(),
							account.accountName(), account.accountCurrency(), account.isLive(), String.valueOf(account.getVersion()));
					mAccountRowDepositCallBack.enterFundingFlow(accountInfo);
					// This is static, so the pressed index is shared by all adapter instances.
					mDepositPressedIndex = position;
					setAccountRowButtonColour(holder.depositButton);
				} else {
					Dialog dialog = mAccountRowDepositCallBack.getWebFundingDialog();

					dialog.show();
				}
			}
		});


		setSelectedState(position, holder);
		setAccountRowButtonColour(holder.depositButton);
		return populateData(currentAccount, holder, row);
	}

	/**
	 * Places data in the UI elements of the row View.
	 * 
	 * @param currentAccount account associated with the current row
	 * @param holder wrapper for current row view
	 * @param row current row View
	 * @return the row View with adjusted UI element data
	 */
	private View populateData(FxAccount currentAccount, Holder holder, View row) {
		String accountId = currentAccount.accountId();
		BigDecimal realizedPL = currentAccount.realizedPl();
		BigDecimal unrealizedPL = currentAccount.unrealizedPl();

		holder.nameText.setText(currentAccount.accountName());

		// V20 accounts get a badge. Other accounts clear it explicitly, since a recycled row may
		// still show one.
		if (currentAccount.getVersion() == FxAccount.Version.V20) {
			Resources res = mContext.getResources();
			holder.nameText.setCompoundDrawablePadding((int) res.getDimension(R.dimen.account_badge_padding));
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v20_badge, 0);
		} else {
			holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		holder.currencyText.setText(currentAccount.accountCurrency());
		holder.idText.setText(accountId);

		// A null amount leaves that text view unchanged.
		if (currentAccount.balance() != null)
			holder.balanceText.setText(StringUtils.bigDecimalToCurrencyString(currentAccount.balance(), mLocale, SCALE_ACCOUNT_INFO, BigDecimal.ROUND_DOWN));
		if (currentAccount.getNav() != null)
			holder.navText.setText(StringUtils.bigDecimalToCurrencyString(currentAccount.getNav(), mLocale, SCALE_ACCOUNT_INFO, BigDecimal.ROUND_DOWN));
		if (currentAccount.marginAvailable() != null)
			holder.marginAvailableText.setText(StringUtils.bigDecimalToCurrencyString(currentAccount.marginAvailable(), mLocale, SCALE_ACCOUNT_INFO, BigDecimal.ROUND_DOWN));

		if (realizedPL != null) {
			// Zero realized P/L counts as profit.
			holder.balanceText.setTextColor(realizedPL.signum() >= 0 ? mProfitColor : mLossColor);

			if (unrealizedPL != null) {
				// NAV colour uses realized plus unrealized P/L, e.g. -5 + 3 = -2 gives the loss
				// colour. It is only set when both values are non-null.
				BigDecimal nav = realizedPL.add(unrealizedPL);

				holder.navText.setTextColor(nav.signum() >= 0 ? mProfitColor : mLossColor);
			}
		}

		return row;
	}

	/**
	 * Sets the selected state of the deposit button.
	 * 
	 * @param buttonView the deposit button
	 */
	private void setAccountRowButtonColour(View buttonView) {
		// While no row has been selected (-1), the button state is left as it is.
		if (mSelectedIndex >= 0 ) {
			// Tablets track the selected state of the button through position
			// in the list, Phones track the selected state through the account id.
			boolean selected;
			if (mContext.getResources().getBoolean(R.bool.is_tablet)) {
				// On tablets the button shows as selected only during a funding flow, and only on
				// the row whose deposit was last pressed.
				selected = mAccountRowDepositCallBack.inFundingFlow() && mSelectedIndex == mDepositPressedIndex ? true : false;
			} else{
				// On phones it compares the selected row's account with the active funding
				// account. A null funding account means not selected.
				String accountId = getItem(mSelectedIndex).accountId();
				FundingAccountInfo accountInfo = mAccountRowDepositCallBack.getActiveFundingAccountInfo();

				selected = accountInfo != null && accountInfo.getAccountId().equals(accountId) ? true : false;
			}

			buttonView.setSelected(selected);
		}
	}

	/**
	 * Sets the selected state of the current view, depending on whether
	 * its account is the active account.
	 * 
	 * @param position the index of the current row
	 * @param holder wrapper for current row view
	 */
	private void setSelectedState(int position, Holder holder) {
		// With no active account, the row's selection state is not touched.
		if (mApp.getActiveAccount() != null) {
			if (mApp.getActiveAccount().accountId().equals(holder.accountId)) {
				selectedRow(position, holder);
			} else {
				unSelectedRow(holder);
			}
		}	  
	}

	/**
	 * Sets the UI elements of the passed View to an unselected state. 
	 * 
	 * @param holder wrapper for current row view
	 */
	private void unSelectedRow(Holder holder) {
		holder.checkmarkImage.setVisibility(View.INVISIBLE);
		holder.nameText.setTextColor(mNormalColor);
		holder.currencyText.setTextColor(mNormalColor);
		// Unselected rows never show the deposit button.
		holder.depositButton.setVisibility(View.GONE);
		setAccountRowButtonColour(holder.depositButton);
	}

	/**
	 * Sets the UI elements of the passed View to a selected state. 
	 * 
	 * @param position index of the current account
	 * @param holder wrapper for current row view
	 */
	private void selectedRow(int position, Holder holder) {
		holder.checkmarkImage.setVisibility(View.VISIBLE);
		holder.nameText.setTextColor(mSelectedColor);
		holder.currencyText.setTextColor(mSelectedColor);
		// Only Legacy accounts show the deposit button when selected.
		if (mRowData.get(position).getVersion() == FxAccount.Version.Legacy) {
			holder.depositButton.setVisibility(View.VISIBLE);
		} else {
			holder.depositButton.setVisibility(View.GONE);
		}
		// The selected index is set during binding, so it follows the last bound row whose account
		// is active.
		mSelectedIndex = position;
		setAccountRowButtonColour(holder.depositButton);
	}

	/**
	 * Stops watching account details for the given key
	 */
	private void unregisterAccountDetailsWatchKey(FxClient client, String key) {
		client.clearAccountDetailsWatch(key);
	}

	/**
	 * This method should be  called as soon as you're finished with an instance
	 * of this class. It will unregister all listeners.
	 */
	public void finish() {
		FxClient client = mApp.getFxClient();

		// With no client, there are no watches to clear.
		if (client != null) {
			// Keys are rebuilt from the current rows and must match those built in
			// watchAccountDetails.
			for (FxAccount account : mRowData) {
				unregisterAccountDetailsWatchKey(client, WATCH_ACCOUNT_DETAILS_PREFIX + account.accountId());
			}
		}
	}


	/**
	 * Container for pieces of data
	 */
	private static class Holder {
		/** Row UI elements */
		public View checkmarkImage;
		public TextView nameText;
		public TextView currencyText;
		public TextView idText;
		public TextView balanceText;
		public TextView navText;
		public TextView marginAvailableText;
		public Button depositButton;
		/**
		 * The account this row currently shows. It is compared with the active account to decide
		 * selection.
		 */
		public String accountId;
	}
}
