/*
 * Shows the deposit amount screen: a numpad-driven amount field, preset amount buttons, a
 * maximum-deposit check and a deposit button that starts the deposit through the application's
 * funding policy. The arguments from newInstance supply the account info, which onAttach reads,
 * and the optional maximum. onCreateView wires the listeners, restores any pending or saved
 * amount, and keeps the deposit button disabled until the client-token request succeeds. A text
 * watcher checks each edit against the maximum and moves the currency label to sit after the typed
 * digits. The static amountSource records how the amount was entered, and the ignoreTextChanges
 * flag lets programmatic text sets keep that source.
 */
package com.solnofen.fxtrade.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.solnofen.fxtrade.FundingAccountInfo;
import com.solnofen.fxtrade.FundingHeaderNavigator;
import com.solnofen.fxtrade.ImageViewActivity;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.NumpadKeyboard;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.ui.TrackedFieldLayout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Analytics;
import unnamed.DisplayUtils;
import unnamed.FieldPositionCallback;
import unnamed.FundingFlowInterface;
import unnamed.FundingHost;
import unnamed.ThemeColors;
import unnamed.TradeFacade;

/**
 * Screen for entering a deposit amount; the host activity must implement both FundingHost and
 * FundingFlowInterface.
 */
public class DepositFragment extends BackPressedFragment {
    public static final String TAG = "DepositFragment";

    /**
     * Read from the "fundingAccountInfo" argument in onAttach; onCreateView dereferences it for
     * the currency label and the token request, so it must be set before the view is built.
     */
    public FundingAccountInfo fundingAccountInfo;
    public EditText amountField;
    public TrackedFieldLayout amountLayout;
    /**
     * Pixel gap added after the measured text width when placing the currency label.
     */
    public int amountMargin;
    /**
     * Set through setPendingAmount; when non-null it takes priority over the "depositAmount"
     * argument in onCreateView.
     */
    public String pendingAmount;
    public AlertDialog errorDialog;
    public FundingFlowInterface fundingFlow;
    /**
     * Static, so it is shared by every instance; it holds a preset button tag, "Custom", or a
     * value restored from a bundle, and is sent as "Amount Source" when the amount is confirmed.
     */
    public static String amountSource;
    /**
     * Either the saved instance state or the arguments bundle, as chosen by restoreState; onPause
     * writes into it, so when it is the arguments bundle the amount comes back through
     * "depositAmount" the next time the view is created.
     */
    public Bundle savedState;
    /**
     * When true, each text change records "Custom" as the source; programmatic sets clear it first
     * so the existing source is kept.
     */
    public AtomicBoolean ignoreTextChanges = new AtomicBoolean(true);
    /**
     * Set by back presses and read in onStop, where it triggers onBackNavigated on the funding
     * flow.
     */
    public boolean backPressed = false;
    /**
     * Becomes true once the client-token request succeeds; until then the text watcher never
     * re-enables the deposit button.
     */
    public boolean amountVerified = false;

    @Override
    public boolean onBackPressedFragment() {
        super.onBackPressedFragment();
        // Only recorded here; the flow is notified in onStop, after the floating field is
        // released.
        backPressed = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savedState = restoreState(savedInstanceState, getArguments());
    }

    /**
     * Picks the bundle to restore from: the saved instance state, unless it is missing or
     * flagged with "DoNotResuscitate", in which case the arguments are used.
     */
    private Bundle restoreState(Bundle savedInstanceState, Bundle arguments) {
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("DoNotResuscitate", false)) {
                arguments = savedInstanceState;
            }
        }

        if (arguments == null) {
            return null;
        }

        // The shared source is replaced only when the chosen bundle carries the key, so a bundle
        // without it leaves the current static value in place.
        if (arguments.containsKey("amountSourceStringRes")) {
            amountSource = arguments.getString("amountSourceStringRes");
        }

        return arguments;
    }

    /**
     * Built once in onCreateView and reused by the deposit button whenever isValidAmount rejects
     * the entry.
     */
    public final AlertDialog buildEmptyAmountDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(com.solnofen.fxtrade.core.model.R.string.error))
                .setMessage("Please enter an amount to deposit")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    /**
     * maxDeposit may be null, in which case the text watcher skips the limit check and the token
     * callback enables the button for any amount.
     */
    public static DepositFragment newInstance(FundingAccountInfo fundingAccountInfo, BigDecimal maxDeposit) {
        DepositFragment fragment = new DepositFragment();

        Bundle args = new Bundle();
        args.putParcelable("fundingAccountInfo", fundingAccountInfo);
        args.putSerializable("maxDeposit", maxDeposit);
        fragment.setArguments(args);

        return fragment;
    }

    public FundingAccountInfo getFundingAccountInfo() {
        return fundingAccountInfo;
    }

    /**
     * Casts the host activity unconditionally, so the host must implement FundingHost for the
     * floating-field calls to work.
     */
    public final FundingHost getFundingActivity() {
        return (FundingHost) getActivity();
    }

    /**
     * Returns null when the host is a different activity, which onStart and onStop check before
     * hiding the keyboard.
     */
    private ImageViewActivity getImageViewActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ImageViewActivity) {
            return (ImageViewActivity) activity;
        }
        return null;
    }

    public void releaseFlow() {
        getFundingActivity().dismissFloatingField();
    }

    /**
     * A new callback is created on every attach, so each focus gain or tap hands the host a fresh
     * one.
     */
    private void attachTrackedLayoutToFlow(TrackedFieldLayout layout) {
        FieldPositionCallback callback = new FieldPositionCallback();
        getFundingActivity().attachFloatingField(this, layout, callback);
    }

    /**
     * Rejects an empty string and an amount equal to zero, such as "0"; any other text is parsed
     * by BigDecimal, which throws on non-numeric input.
     */
    public final boolean isValidAmount(String amount) {
        if (amount.isEmpty()) {
            return false;
        }

        if (BigDecimal.ZERO.equals(new BigDecimal(amount))) {
            return false;
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(2131558513, container, false);

        NumpadKeyboard customKeyboard = root.findViewById(R.id.keyboard);
        // The numpad supplies all input, because the soft keyboard is disabled for the amount
        // field just below.
        customKeyboard.attachToActivity(getActivity());

        amountField = root.findViewById(R.id.depositAmount);
        amountLayout = root.findViewById(R.id.depositAmountLayout);
        DisplayUtils.disableSoftInput(amountField);
        amountField.setFocusableInTouchMode(true);
        amountField.requestFocus();

        final Button keypadSix = root.findViewById(R.id.fundingAmountKeypadButtonSix);
        final Button keypadSeven = root.findViewById(R.id.fundingAmountKeypadButtonSeven);
        final Button keypadEight = root.findViewById(R.id.fundingAmountKeypadButtonEight);
        final Button keypadNine = root.findViewById(R.id.fundingAmountKeypadButtonNine);

        // Assign tags for each button in order to identify the button that is
        // triggered when a click is detected
        keypadSix.setTag("Button 0");
        keypadSeven.setTag("Button 1");
        keypadEight.setTag("Button 2");
        keypadNine.setTag("Button 3");

        // May not be present in every layout
        Button nextButton = root.findViewById(R.id.fundingAmountKeypadNextButton);
        final Button depositButton = root.findViewById(R.id.fundingDepositButton);
        // Focus tracking is wired only when the keypad's first digit button is hidden; the
        // floating field then follows the amount field while it has focus and is dismissed when
        // focus leaves.
        if (root.findViewById(R.id.fundingAmountKeypadButtonOne).getVisibility() != View.VISIBLE) {
            amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        attachTrackedLayoutToFlow(amountLayout);
                    } else {
                        releaseFlow();
                    }
                }
            });

            amountField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reattach the tracked field layout when the field is tapped
                    attachTrackedLayoutToFlow(amountLayout);
                }
            });
        }

        //this listener is the same for all the buttons
        View.OnClickListener keypadListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tracking the button pressed to get the amount
                TextView keypadText = (TextView) view;
                // Replacing the text fires onTextChanged, which records "Custom" first; the tag
                // set right after overwrites it, so tapping the seven button leaves the source as
                // "Button 1".
                copyTextToEditText(keypadText, amountField);

                setAmountSource(view.getTag().toString());
            }
        };

        keypadSix.setOnClickListener(keypadListener);
        keypadSeven.setOnClickListener(keypadListener);
        keypadEight.setOnClickListener(keypadListener);
        keypadNine.setOnClickListener(keypadListener);

        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFundingFlow().onNextPressed();
                }
            });
        }

        errorDialog = buildEmptyAmountDialog();

        TextView balanceLabel = root.findViewById(R.id.fundingBalanceLabel);
        balanceLabel.setTextColor(ThemeColors.getColor(getContext(), 2130969942));

        depositButton.setOnClickListener(v -> {
            final String depositAmount = amountField.getText().toString();

            // An invalid amount shows the shared error dialog instead of starting the deposit.
            if (isValidAmount(depositAmount)) {
                Analytics.getInstance().logEventWithProperties("Funding Did Confirm Amount", new HashMap<String, Object>() {{
                    put("Amount Source", DepositFragment.getAmountSource());
                    put("Amount", depositAmount);
                    put("Subaccount Currency", DepositFragment.this.getAccountInfo().getAccountCurrency());
                }});

                // Registers this fragment's account info with the funding manager before the
                // deposit is started.
                MainApplication.instance.getFundingManager().setFundingAccountInfo(getFundingAccountInfo());
                MainApplication.instance.getFundingPolicy()
                        .startDeposit(depositAmount, getActivity());
            } else {
                errorDialog.show();
            }
        });

        final TextView maxLabel = root.findViewById(R.id.fundingMaxLabel);
        final TextView currencyLabel = root.findViewById(R.id.fundingCurrencyLabel);
        Bundle args = getArguments();
        BigDecimal maxDeposit = null;
        if (args != null) {
            // Stays null when no maximum was supplied, and the watcher then skips the limit check.
            maxDeposit = (BigDecimal) args.getSerializable("maxDeposit");
        }
        maxLabel.setText(getString(com.solnofen.fxtrade.core.model.R.string.funding_exceeded_maxiumum_amount_message, maxDeposit, ""));
        currencyLabel.setText(fundingAccountInfo.getAccountCurrency());

        // Copied into an effectively final local so the anonymous watcher and the token callback
        // can capture it.
        final BigDecimal finalMaxDeposit = maxDeposit;
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic sets clear the flag first, so only edits made outside them mark the
                // source as "Custom".
                if (ignoreTextChanges.get()) {
                    setAmountSource("Custom");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (finalMaxDeposit != null) {
                    String amountString = s.toString();
                    // An emptied field counts as zero, so it never shows the limit message.
                    if (amountString.isEmpty()) {
                        amountString = "0";
                    }
                    BigDecimal currentAmount = new BigDecimal(amountString);
                    // compareTo returns 1 only when the amount is strictly above the maximum: with
                    // a maximum of 500, "600" shows the label and disables the button, while "500"
                    // hides it and re-enables the button only if the token request has already
                    // succeeded.
                    if (currentAmount.compareTo(finalMaxDeposit) == 1) {
                        maxLabel.setVisibility(View.VISIBLE);
                        depositButton.setEnabled(false);
                    } else {
                        maxLabel.setVisibility(View.INVISIBLE);
                        if (amountVerified) {
                            depositButton.setEnabled(true);
                        }
                    }
                }

                String amountString = s.toString();
                if (!"".equals(amountString)) {
                    currencyLabel.setVisibility(View.VISIBLE);
                    // Measures the rendered text so the currency label sits just after the last
                    // digit: text 120 pixels wide with a 16-pixel margin gives the label a left
                    // margin of 136.
                    Paint amountFieldPaint = amountField.getPaint();
                    Rect amountFieldTextBounds = new Rect();
                    amountFieldPaint.getTextBounds(amountString, 0, amountString.length(), amountFieldTextBounds);

                    // The cast requires the currency label's parent to be a ConstraintLayout.
                    ViewGroup.MarginLayoutParams currencyLayoutParams = (ConstraintLayout.LayoutParams)currencyLabel.getLayoutParams();

                    currencyLayoutParams.leftMargin = amountFieldTextBounds.width() + amountMargin;
                    currencyLabel.setLayoutParams(currencyLayoutParams);
                    currencyLabel.invalidate();
                } else {
                    currencyLabel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Loaded after the watcher is registered but before the text is restored below, because
        // restoring text runs afterTextChanged, which reads this margin.
        amountMargin = (int) getResources().getDimension(2131165570);

        // Restore the previously entered amount
        if (pendingAmount != null) {
            setTextWithoutReset(pendingAmount, amountField);
            // Move cursor to end of text
            amountField.setSelection(amountField.length());
        } else if (args != null) {
            // The flag is cleared so that restoring the saved amount keeps the current source
            // instead of recording "Custom".
            ignoreTextChanges.set(false);
            amountField.setText(args.getString("depositAmount", ""));
            ignoreTextChanges.set(true);
        }

        // Disabled whatever the restored amount is; only the token callback below can enable it
        // for the first time.
        depositButton.setEnabled(false);
        // The value returned here is passed as the last argument of the token request.
        boolean needsKyc = MainApplication.instance.isFundingAllowed(fundingAccountInfo);
        MainApplication.instance.getFundingPolicy().getClientToken(fundingAccountInfo.getAccountCurrency(), new TradeFacade.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                amountVerified = true;
                String currentText = amountField.getText().toString();
                // Enabled when there is no maximum, when the field is empty, or when the amount is
                // at or below the maximum; an empty field passes here but is later rejected by
                // isValidAmount with the error dialog.
                depositButton.setEnabled(finalMaxDeposit == null || currentText.isEmpty()
                        || new BigDecimal(currentText).compareTo(finalMaxDeposit) <= 0);
            }

            @Override
            public void onError(Exception exception) {
                // The response can arrive after the fragment is detached, and without an activity
                // no dialog can be built.
                if (getActivity() == null) {
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(com.solnofen.fxtrade.core.model.R.string.error)
                        .setMessage(com.solnofen.fxtrade.core.model.R.string.network_error)
                        .setPositiveButton(com.solnofen.fxtrade.core.model.R.string.ok, null).show();
            }
        }, needsKyc);

        return root;
    }

    /**
     * Clears the flag around setText so the resulting onTextChanged leaves amountSource as it was.
     */
    public final void setTextWithoutReset(String pendingAmount, EditText depositField) {
        ignoreTextChanges.set(false);
        depositField.setText(pendingAmount);
        ignoreTextChanges.set(true);
    }

    public void setPendingAmount(String pendingAmount) {
        this.pendingAmount = pendingAmount;
    }

    /**
     * Does nothing; the active state has no effect on this screen.
     */
    @Override
    public void setActive(boolean isActive) {}

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Waits for the first layout pass before animating the header, then removes itself so the
        // transition runs once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        FundingHeaderNavigator headerNavigator =
                                new FundingHeaderNavigator(rootView, getAccountInfo().getAccountName());
                        headerNavigator.transitionToStage(FundingHeaderNavigator.
                                        FundingStages.DEPOSIT,
                                2131230851);
                        headerNavigator.fadeInView(rootView.findViewById(R.id.
                                fundingHeaderActiveTransferTypeCaption));
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        if (savedInstanceState != null) {
            // A source saved in the bundle replaces the static value; when the key is absent the
            // default keeps the current one.
            amountSource = savedInstanceState.getString("amountSourceStringRes", amountSource);
            // Cleared so the field's restored text keeps the restored source; onViewStateRestored
            // sets it again, so later hand-typed edits record "Custom".
            ignoreTextChanges.set(false);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ignoreTextChanges.set(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Written into the bundle chosen in onCreate; when that is the arguments bundle,
        // onCreateView reads "depositAmount" back from getArguments when the view is created
        // again.
        savedState.putString("depositAmount", amountField.getText().toString());
        savedState.putString("amountSourceStringRes", amountSource);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast if the host does not implement FundingFlowInterface; the rethrown
            // exception names the activity.
            fundingFlow = (FundingFlowInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FundingFlowInterface");
        }
        Analytics.getInstance().logEvent("Funding Did Show Amount Input View");

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Read here because onAttach runs before onCreate and onCreateView, which both depend
            // on the account info.
            fundingAccountInfo = arguments.getParcelable("fundingAccountInfo");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is hidden only when this boolean resource is false and the host is an
        // ImageViewActivity.
        if (!getResources().getBoolean(2131034131)
                && getImageViewActivity() != null) {
            getImageViewActivity().hideKeyboard();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the floating field before any back navigation is reported.
        releaseFlow();

        if (backPressed) {
            this.fundingFlow.onBackNavigated();
        }
        if (!getResources().getBoolean(2131034131)
                && getImageViewActivity() != null) {
            getImageViewActivity().hideKeyboard();
        }
    }

    /**
     * Replaces the field's text rather than appending to it, then puts the cursor at the end of
     * the new text.
     */
    public final void copyTextToEditText(TextView keypadText, EditText editText) {
        editText.setText(keypadText.getText().toString());
        editText.setSelection(editText.getText().length());
    }

    private FundingFlowInterface getFundingFlow() {
        return fundingFlow;
    }

    private FundingAccountInfo getAccountInfo() {
        return fundingAccountInfo;
    }

    /**
     * Writes the static field, so the value is visible to every DepositFragment instance.
     */
    private static void setAmountSource(String amountSource) {
        DepositFragment.amountSource = amountSource;
    }

    private static String getAmountSource() {
        return amountSource;
    }
}
