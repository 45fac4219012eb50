package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.lib.BackPressedFragment;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.DisplayUtils;

/**
 * Fragment shown once a user presses deposit funds.
 * This fragment displays a keypad and labeled quick amount buttons
 * to make depositing funds as quick as possible.
 */
public class DepositFragment extends BackPressedFragment {

	public static final String BACKSTACK_TAG = DepositFragment.class
			.getSimpleName();
	private FundingFlowInterface mFundingFlowInterface;
	private TrackingInterface mEventTrackingCallBack;
	private FundingAccountInfo mAccountInfo;
	/**
	 * Static, so the value is shared by every instance and outlives view recreation. It is also
	 * written to the saved state and read back from it.
	 */
	private static String sAmountSourceTrackingValue;
	private static final String DEPOSIT_AMOUNT = "depositAmount";
	private static final String AMOUNT_SOURCE_STRING = "amountSourceStringRes";
	private AlertDialog mAlert;
	/**
	 * While false, onTextChanged leaves the amount source alone. It starts true and is cleared
	 * around programmatic setText calls. After a state restore it stays false until
	 * setDepositAmountText sets it back to true.
	 */
	private AtomicBoolean mIsUserSetText = new AtomicBoolean(true);
	private String mSavedDepositAmount;
	private boolean mBackedOut = false;

	@Override
	public void setActive(boolean isActive) {
		// no-op
	}

	@Override
	public boolean onBackPressedFragment() {
		// Backing out is only recorded here; onStop acts on it later. Returning true marks the
		// back press as consumed.
		super.onBackPressedFragment();
		mBackedOut = true;
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		//user popped back button
		if (mBackedOut) {
			// Only a back press leaves the funding flow; other reasons for stopping do not.
			mFundingFlowInterface.backedOutOfFundingFlow();
		}
		// update the cash/deposit buttons
		ImageViewActivity parentActivity = (ImageViewActivity) getActivity();
		// The host must be an ImageViewActivity, or this cast throws. onStart does the same
		// refresh, so the buttons update on both show and hide.
		parentActivity.refreshDepositButtons();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts must succeed. A host missing either interface fails fast here with a
			// message naming both.
			mFundingFlowInterface = (FundingFlowInterface) activity;
			mEventTrackingCallBack = (TrackingInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FundingFlowInterface and TrackingInterface");
		}
		// This fires on every attach, including after a configuration change.
		mEventTrackingCallBack
				.sendEvent(R.string.track_funding_did_show_amount_input_view);
		if (getArguments() != null) {
			// newInstance always supplies this argument. Without it mAccountInfo stays null, and
			// onCreateView and the layout listener dereference it.
			mAccountInfo = getArguments().getParcelable("fundingAccountInfo");
		}
	}

	/**
	 * Creates the fragment with its account info and maximum deposit as arguments.
	 * @param accountInfo
	 * @param maxDeposit
	 * @return the new fragment
	 */
	public static DepositFragment newInstance(
			final FundingAccountInfo accountInfo, final BigDecimal maxDeposit) {
		DepositFragment fragment = new DepositFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable("fundingAccountInfo", accountInfo);
		// This may be null. The max check in afterTextChanged is then skipped and Next is never
		// disabled by amount.
		bundle.putSerializable("maxDeposit", maxDeposit);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Method: createAlertDialog Description: Generate an alert dialog that is
	 * shown if no deposit amount is present when attempting to go to the next
	 * step of this funding wizard.
	 *
	 * @return AlertDialog
	 */
	private AlertDialog createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alert;

		alert = builder
				.setTitle(getActivity().getString(R.string.error))
				.setMessage("Please enter an amount to deposit")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).create();

		return alert;
	}

	/*
	 * onViewCreated is where the progress bar transition and the fade in of
	 * the content occur.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// ensures that the progress bar has been drawn before thinking about
		// animating.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				FundingHeaderNavigator fundingAnimations =
						new FundingHeaderNavigator(view, mAccountInfo.getAccountName());
				fundingAnimations.transitionToStage(
						FundingHeaderNavigator.FundingStages.DEPOSIT,
						R.drawable.amounticon_white);
				fundingAnimations.fadeInView(view.findViewById(R.id.deposit_input));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {//below jb, use old method to remove listener
					// The listener is removed after the first layout so the header animation and
					// fade-in run once. API levels below Jelly Bean only have the older method
					// name.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		if (savedInstanceState != null) {
			// The tracked source of the amount is restored after recreation. The current static
			// value is the fallback when the key is absent.
			sAmountSourceTrackingValue = savedInstanceState.getString(
					AMOUNT_SOURCE_STRING, sAmountSourceTrackingValue);
			// onCreateView has already run its setText by this point, so the restored source
			// overrides any "custom" value that setText produced.
			mIsUserSetText.set(false);// don't need to set AmountSourceString due
			// to orientation change
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deposit_fragment,
				container, false);

		// init as amount
		NumpadKeyboard numPad = view
				.findViewById(R.id.number_pad);
		numPad.attachToActivity(getActivity());

		// initialize objects
		final EditText depositAmountText = view
				.findViewById(R.id.deposit_amount_text);
		depositAmountText.setFocusableInTouchMode(true);
		depositAmountText.requestFocus();

		Button quickFundButton0 = view.findViewById(R.id.button_0);
		Button quickFundButton1 = view.findViewById(R.id.button_1);
		Button quickFundButton2 = view.findViewById(R.id.button_2);
		Button quickFundButton3 = view.findViewById(R.id.button_3);

		// if this is a one panel view, there will be a back button.
		Button dismissButton = view.findViewById(R.id.back);
		final Button nextButton = view.findViewById(R.id.next_button);

		// visibility of the number pad container
		int numPadVisibility = view.findViewById(R.id.number_pad_container)
				.getVisibility();

		// keep the system keyboard hidden while the number pad is shown
		if (numPadVisibility == View.VISIBLE) {
			// With the in-screen number pad visible, the system keyboard would cover it.
			DisplayUtils.disableSoftInput(depositAmountText);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View btn) {
				quickFunds((TextView) btn, depositAmountText);
				// Order matters: quickFunds' setText first marks the source as custom through the
				// watcher, and the button tag assigned here overwrites that.
				sAmountSourceTrackingValue = btn.getTag().toString();
			}
		};

		quickFundButton0.setOnClickListener(listener);
		quickFundButton1.setOnClickListener(listener);
		quickFundButton2.setOnClickListener(listener);
		quickFundButton3.setOnClickListener(listener);

		if (dismissButton != null) {
			dismissButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFundingFlowInterface.exitDepositFragments();
				}
			});
		}

		mAlert = createAlertDialog();
		TextView amountHeaderLabel = view
				.findViewById(R.id.amount_label_header);
		amountHeaderLabel.setTextColor(view.getResources().getColor(
				R.color.normal_text));

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String depositAmount = depositAmountText.getText().toString();

				// An empty amount never advances; the "enter an amount" alert is shown instead.
				if (!depositAmount.isEmpty()) {
					mEventTrackingCallBack
							.track(getString(R.string.track_funding_did_confirm_amount),
									getString(R.string.track_property_amount_source),
									sAmountSourceTrackingValue,
									getString(R.string.track_property_amount),
									depositAmount,
									getString(R.string.track_value_funding_subaccount_currency),
									mAccountInfo.getAccountCurrency());
					//pass data to next fragment
					CardSelectionFragment cardSelection = CardSelectionFragment.newInstance(depositAmount, mAccountInfo);
					// On tablets the card step replaces this fragment in place without a back
					// stack entry. On phones it is pushed as a nested fragment.
					if (getResources().getBoolean(R.bool.is_tablet)){
						FragmentManager fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.deposit_frame, cardSelection, cardSelection.getBackStackTag());
						ft.commit();
					} else{//phone
						ImageViewActivity activity = (ImageViewActivity) getActivity();
						activity.pushNestedFragment(cardSelection, R.id.child_deposit_frame);
					}

				} else {
					mAlert.show();// show alert prompting user to enter amount.
				}
			}
		});

		// set up the maximum text.
		final TextView maxExceededText = view
				.findViewById(R.id.max_amount_warning_text);
		Bundle arguments = getArguments();
		BigDecimal maxDeposit = null;
		String currency = "";

		if (arguments != null) {
			maxDeposit = (BigDecimal) arguments.getSerializable("maxDeposit");
		}

		maxExceededText.setText(getString(
				R.string.funding_exceeded_maxiumum_amount_message, maxDeposit,
				currency));

		// label for text currency.
		final TextView currencyLabel = view
				.findViewById(R.id.currency);
		currencyLabel.setText(mAccountInfo.getAccountCurrency());

		// Layout for dynamically placing currency label next to entered amount
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.deposit_amount_text);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.deposit_amount_text);

		final Rect textBounds = new Rect(); // pass in rect for text bounds
		final int currencyLabelMarginTop = getResources().getDimensionPixelOffset(R.dimen.deposit_amount_currency_margin_top);
		// This is a final copy so the anonymous watcher can read it.
		final BigDecimal maximumDepositForCurrency = maxDeposit;
		// add watch text box and layout currency label
		depositAmountText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mIsUserSetText.get()) {
					sAmountSourceTrackingValue = getString(R.string.track_value_funding_amount_source_custom);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (maximumDepositForCurrency != null) {
					String amount = s.toString();
					// An empty field counts as 0, since new BigDecimal("") throws. Only values
					// strictly above the maximum block Next: with a max of 500, "500" keeps Next
					// enabled and "501" disables it.
					if (amount.isEmpty()) {
						amount = "0";
					}
					BigDecimal depositAmount = new BigDecimal(amount);
					if (depositAmount.compareTo(maximumDepositForCurrency) == 1) {
						maxExceededText.setVisibility(View.VISIBLE);
						nextButton.setEnabled(false);
					} else {
						maxExceededText.setVisibility(View.INVISIBLE);
						nextButton.setEnabled(true);
					}
				}
				String amountText = s.toString();

				if (!"".equals(amountText)) {
					// make it visible at first entry of character in box.
					currencyLabel.setVisibility(View.VISIBLE);

					// Compute the measure of the text by getting the paint of
					// the text view passing in the string and
					// declared object rect.
					depositAmountText.getPaint().getTextBounds(amountText, 0,
							amountText.length(), textBounds);
					// The label is left-aligned with the field, so a left margin equal to the
					// text's drawn width puts it just after the digits. For example, "250"
					// measuring 90px places the label at 90px.
					params.setMargins(textBounds.width(),
							currencyLabelMarginTop, 0, 0);

					// set the params and invalidate layout to draw it where the
					// text box ends.
					currencyLabel.setLayoutParams(params);
					currencyLabel.invalidate();
				}

				else {
					// go invisible if nothing has been entered.
					currencyLabel.setVisibility(View.INVISIBLE);
				}
			}
		});

		// restores a deposit amount set on this fragment
		if (mSavedDepositAmount != null) {
			// A stored amount takes priority over the arguments. It is set without counting as a
			// custom entry.
			setDepositAmountText(mSavedDepositAmount, depositAmountText);
			//cursor is at the left initially...so move it over to right
			depositAmountText.setSelection(depositAmountText.getText().length());
		} else if (arguments != null){//restores user input
			// newInstance never puts this key, so this sets "" unless a caller added it to the
			// arguments.
			depositAmountText.setText(arguments.getString(DEPOSIT_AMOUNT, ""));
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// update the cash/deposit buttons
		ImageViewActivity parentActivity = (ImageViewActivity) getActivity();
		parentActivity.refreshDepositButtons();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This lets onViewCreated restore the source after recreation.
		outState.putString(AMOUNT_SOURCE_STRING, sAmountSourceTrackingValue);
	}

	/**
	 * Method: quickFunds Description: Takes the text view and takes it's
	 * contents to then enter that into the entry value.
	 */
	private void quickFunds(TextView view, EditText editText) {
		String quickFundValue = view.getText().toString();
		editText.setText(quickFundValue);
		//cursor is at the left initially...so move it over to right for ease of use
		editText.setSelection(editText.getText().length());
	}

	//when this is called user did not change text even if callers says they did
	private void setDepositAmountText(String text, EditText editText) {
		// The flag is lowered around setText so the watcher's onTextChanged does not mark this
		// text as typed by the user.
		mIsUserSetText.set(false);
		editText.setText(text);
		mIsUserSetText.set(true);
	}

	/**
	 * avoids us reconstructing the amount when the view is recreated
	 *
	 * @param depositAmount
	 */
	public void setDepositAmount(String depositAmount) {
		// This is only stored. It is applied the next time onCreateView runs, ahead of the
		// argument value.
		mSavedDepositAmount = depositAmount;
	}

	public FundingAccountInfo getFundingAccountInfo() {
		return mAccountInfo;
	}
}
