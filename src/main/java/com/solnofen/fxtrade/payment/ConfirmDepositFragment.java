/*
 * Shows a confirmation screen for a card deposit into a funding account, submits the payment when
 * the user confirms, and then shows the outcome in place. newInstance packs the creation
 * arguments. onAttach reads the account and amount, onCreateView reads the card type, payment
 * method label and device data, and the nonce is read only when submit is clicked. Submitting
 * passes the nonce and account details to the funding manager, whose success and error callbacks
 * report analytics, move fundingState to success or failure and redraw the result views.
 * fundingState survives recreation through the saved instance state, and it also picks the header
 * icon and decides what the back action does.
 */
package com.solnofen.fxtrade.payment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.braintreepayments.cardform.utils.CardType;
import com.solnofen.fxtrade.FundingAccountInfo;
import com.solnofen.fxtrade.FundingHeaderNavigator;
import com.solnofen.fxtrade.MainApplication;
import com.solnofen.fxtrade.UniversalPlatformActivity;
import com.solnofen.fxtrade.lib.BackPressedFragment;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ContextColors;
import unnamed.FundingFlowInterface;
import unnamed.FundingManager;
import unnamed.Logger;
import unnamed.ThemeColors;

public class ConfirmDepositFragment extends BackPressedFragment {

    /**
     * Filled in onAttach from the arguments; onCreateView and onViewCreated dereference it without
     * a null check, so the fundingAccountInfo argument must be present.
     */
    public FundingAccountInfo accountInfo;
    public String depositAmount;
    public String deviceData;
    public CardType cardType;
    public String paymentMethod;

    /**
     * Set in onAttach from the application's funding policy; submitDeposit calls pay on it.
     */
    public FundingManager priceSignals;
    /**
     * The attached activity, cast in onAttach; used to close the flow and to build the deposit
     * screen on back.
     */
    public FundingFlowInterface flowInterface;

    /**
     * Result views, looked up in onCreateView and written by showResult, which expects them to be
     * bound already.
     */
    public ImageView resultIcon;
    public View accentBar;
    public View badgeView;
    public FundingHeaderNavigator headerNavigator;
    public Button backButton;
    public Button submitButton;
    public TextView statusText;
    /**
     * Starts as not pressed and changes only in the deposit callbacks or when restored from saved
     * state.
     */
    public FundingState fundingState = FundingState.DEPOSIT_NOT_PRESSED;

    /**
     * Stores each value under a fixed key. The card network goes under paymentMethod and is shown
     * as the payment method text, and cardType must name a CardType constant for loadArguments.
     */
    public static ConfirmDepositFragment newInstance(
            String depositAmount,
            String nonce,
            String cardType,
            String cardNetwork,
            FundingAccountInfo accountInfo,
            String deviceData
    ) {
        ConfirmDepositFragment confirmDepositFragment = new ConfirmDepositFragment();
        Bundle arguments = new Bundle();
        arguments.putString("depositAmount", depositAmount);
        arguments.putString("nonce", nonce);
        arguments.putString("cardType", cardType);
        arguments.putString("paymentMethod", cardNetwork);
        arguments.putParcelable("fundingAccountInfo", accountInfo);
        arguments.putString("deviceData", deviceData);
        confirmDepositFragment.setArguments(arguments);
        return confirmDepositFragment;
    }

    public final void submitDeposit(String nonce) {
        // Without a view there is no spinner to show, so nothing is sent.
        if (getView() == null) {
            return;
        }

        final ProgressBar progressBar = getView().findViewById(R.id.textInput_submitSpinner);
        progressBar.setVisibility(View.VISIBLE);

        // The request is asynchronous; the spinner found above is handed to both callbacks so
        // whichever runs can hide it.
        priceSignals.pay(
                getActivity(),
                nonce,
                accountInfo.getAccountId(),
                depositAmount,
                deviceData,
                accountInfo.getAccountCurrency(),
                accountInfo.getAccountName(),
                accountInfo.getType(),
                response -> ConfirmDepositFragment.this.onDepositSuccess(progressBar, response),
                error -> ConfirmDepositFragment.this.onDepositError(progressBar, error)
        );
    }

    public final void loadArguments() {
        // valueOf throws if the stored string is not exactly the name of a CardType constant.
        cardType = CardType.valueOf(getArguments().get("cardType").toString());
        Bundle arguments = getArguments();
        paymentMethod = arguments.getString("paymentMethod");
        deviceData = arguments.getString("deviceData");
    }

    /**
     * Analytics are reported before the activity check, so the result is recorded even when the
     * fragment is detached by the time the response arrives.
     */
    public final void onDepositSuccess(ProgressBar progressBar, JSONObject response) {
        reportFundingResult(true, depositAmount);
        Logger.info("Completed deposit");
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        fundingState = FundingState.DEPOSIT_SUCCESS;
        updateFundingState(fundingState);
        // Only an activity that implements the listener is told funding completed; any other
        // activity just sees the success state.
        if (getActivity() instanceof unnamed.FundingFlow.Listener) {
            ((unnamed.FundingFlow.Listener) getActivity()).onFundingCompleted();
        }
    }

    public final void onDepositError(ProgressBar progressBar, VolleyError error) {
        Logger.error(error, "Server failed to complete deposit");

        // The response body is logged only when the server returned one, turned into text with the
        // platform default charset.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            Logger.info("Funding failed:  detailed error:  %s", new String(error.networkResponse.data));
        }
        reportFundingResult(false, depositAmount);
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Unlike success, failure leaves the flow open and notifies no listener; showResult keeps
        // the back button enabled so the user can leave.
        fundingState = FundingState.DEPOSIT_FAILURE;
        updateFundingState(fundingState);
    }

    /**
     * The static accessors below are the route the lambdas and the layout listener in this class
     * use to read and write its fields.
     */
    public static FundingAccountInfo getAccountInfo(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.accountInfo;
    }

    public static Button getBackButton(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.backButton;
    }

    public static Button getSubmitButton(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.submitButton;
    }

    public static FundingHeaderNavigator getHeaderNavigator(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.headerNavigator;
    }

    public static FundingFlowInterface getFlowInterface(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.flowInterface;
    }

    public static FundingState getFundingState(ConfirmDepositFragment confirmDepositFragment) {
        return confirmDepositFragment.fundingState;
    }

    public static void setHeaderNavigator(ConfirmDepositFragment confirmDepositFragment, FundingHeaderNavigator fundingHeaderNavigator) {
        confirmDepositFragment.headerNavigator = fundingHeaderNavigator;
    }

    public static void submitDepositWithNonce(ConfirmDepositFragment confirmDepositFragment, String nonce) {
        confirmDepositFragment.submitDeposit(nonce);
    }

    /**
     * Saved as a Serializable under fundingState, and enum serialization goes by constant name, so
     * names must stay stable for restore to work.
     */
    public enum FundingState {
        DEPOSIT_SUCCESS,
        DEPOSIT_FAILURE,
        DEPOSIT_NOT_PRESSED,

        ;

        public static FundingState[] allStates() {
            return new FundingState[]{
                    DEPOSIT_SUCCESS, DEPOSIT_FAILURE, DEPOSIT_NOT_PRESSED
            };
        }
    }

    /**
     * The not pressed state changes nothing, so the result views keep their layout defaults.
     */
    public final void updateFundingState(FundingState fundingState) {
        if (fundingState.equals(FundingState.DEPOSIT_SUCCESS)) {
            showResult(true);
        }  else if (fundingState.equals(FundingState.DEPOSIT_FAILURE)) {
            showResult(false);
        }
    }

    /**
     * Sends the outcome to two trackers: a named event with the status and the raw amount string,
     * and a parameter event that adds the active account's currency when there is one and sets
     * is_live to 1 in trade mode or 0 otherwise.
     */
    public final void reportFundingResult(boolean completed, String amount) {
        final String valueString = completed ? "Succeeded" : "Failed";

        Analytics.getInstance().track("Funding Completed",
                new HashMap<String, Object>() {{
                    put("Status", valueString);
                    put("Amount", amount);
                }});

        MainApplication.instance.adjustManager.trackEventWithParams(
                new HashMap<String, Object>(){{
                    if (MainApplication.instance.getActiveAccount() != null) {
                        put("currency", MainApplication.instance.getActiveAccount().accountCurrency());
                    }
                    put("amount", amount);
                    put("payment_method", "Braintree");
                    put("is_live", MainApplication.instance.isTradeMode() ? "1" : "0");
                }});
    }

    /**
     * Success disables the back button, since the only step left is closing the flow; failure
     * enables it. The submit button is not touched here and stays disabled from the click.
     */
    public final void showResult(boolean success) {
        final Resources resources = getResources();

        backButton.setEnabled(!success);
        statusText.setText(getString(success ? com.solnofen.fxtrade.core.model.R.string.succeeded : com.solnofen.fxtrade.core.model.R.string.failed));
        statusText.setTextColor(success ? ContextColors.getColor(getContext(), R.color.positive) : ContextColors.getColor(getContext(), R.color.negative));
        resultIcon.setImageResource(success ? R.drawable.funding_success_hollow_icon : R.drawable.funding_failure_hollow_icon);
        accentBar.setBackgroundColor(success ? ContextColors.getColor(getContext(),R.color.positive) : ContextColors.getColor(getContext(), R.color.negative));
        badgeView.setBackground(ThemeColors.getDrawable(getContext(), success ? R.attr.drawable_success_icon_background : R.attr.ic_solnofen_background_red));
        // The accent bar gets its height from a dimension resource, then is invalidated so the new
        // colour and size are drawn.
        final ViewGroup.LayoutParams layoutParams = accentBar.getLayoutParams();
        layoutParams.height = resources.getDimensionPixelOffset(R.dimen.funding_accent_bar_dp_size);
        accentBar.setLayoutParams(layoutParams);
        accentBar.invalidate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here at attach time, with a
        // message naming the requirement.
        try {
            flowInterface = (FundingFlowInterface) activity;
            priceSignals = MainApplication.instance.getFundingPolicy();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FundingFlowInterface and PriceSignalInterface");
        }

        Analytics.getInstance().trackEvent("Funding Did Show Confirmation Screen");

        // Get the arguments.
        Bundle args = getArguments();
        // onCreateView later dereferences accountInfo without a check, so arguments are expected
        // here.
        if (args != null) {
            accountInfo = args.getParcelable("fundingAccountInfo");
            depositAmount = args.getString("depositAmount");
        }
    }

    /**
     * Inflate our view
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fr_confirm_deposit, container, false);

        View closeButton = view.findViewById(R.id.cs_modal_close_button);
        backButton = view.findViewById(R.id.cs_backButton);
        submitButton = view.findViewById(R.id.cs_submitButton);
        ImageView cardImageView = view.findViewById(R.id.view_card_with_fees_depositImage);
        TextView depositAmountTextView = view.findViewById(R.id.view_card_with_fees_depositAmount);
        TextView accountNameTextView = view.findViewById(R.id.view_card_with_confirmation_accountName);
        TextView paymentMethodTextView = view.findViewById(R.id.view_card_with_fees_typeName);

        // Must run before the card image and payment text are set, because they read cardType and
        // paymentMethod; accountInfo and depositAmount were already set by onAttach, which runs
        // earlier.
        loadArguments();
        cardImageView.setImageResource(cardType.getFrontResource());
        paymentMethodTextView.setText(paymentMethod);

        accountNameTextView.setText(accountInfo.getAccountName());
        // For example an amount of "100" in a USD account shows "100 USD".
        depositAmountTextView.setText(String.format("%s %s", depositAmount, accountInfo.getAccountCurrency()));

        // The result views are bound before the saved-state restore below, because
        // updateFundingState draws into them.
        resultIcon = view.findViewById(R.id.view_result_iconImageView);
        accentBar = view.findViewById(R.id.view_result_accentBar);
        badgeView = view.findViewById(R.id.view_result_iconBadge);
        statusText = view.findViewById(R.id.view_result_statusText);
        statusText.setTextColor(ThemeColors.getColor(getContext(), R.attr.colorOnBackground));

        backButton.setOnClickListener(v -> onBackPressedFragment());
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> getFlowInterface(ConfirmDepositFragment.this).closeFlow());
        }
        // Both buttons are disabled together so another tap cannot resubmit the nonce while the
        // request is pending; the nonce is read from the arguments only at this point.
        submitButton.setOnClickListener(view12 -> {
            getBackButton(ConfirmDepositFragment.this).setEnabled(false);
            getSubmitButton(ConfirmDepositFragment.this).setEnabled(false);
            submitDepositWithNonce(ConfirmDepositFragment.this, getArguments().getString("nonce"));
        });

        // After recreation the stored state is redrawn, and submit stays disabled whichever state
        // was saved.
        if (savedInstanceState != null) {
            fundingState = (FundingState) savedInstanceState.getSerializable("fundingState");
            updateFundingState(fundingState);
            submitButton.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("fundingState", fundingState);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits for the first layout pass so the header navigator is built over views that have
        // been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setHeaderNavigator(
                        ConfirmDepositFragment.this,
                        new FundingHeaderNavigator(view, getAccountInfo(ConfirmDepositFragment.this).getAccountName())
                );
                FundingHeaderNavigator headerNavigator = getHeaderNavigator(ConfirmDepositFragment.this);
                final FundingHeaderNavigator.FundingStages onScreenStage = FundingHeaderNavigator.FundingStages.CONFIRM_DEPOSITS;
                headerNavigator.showStage(onScreenStage);
                int headerDrawable;
                // The header icon follows the state, so a recreated success or failure screen
                // keeps its result icon instead of the confirm icon.
                switch (getFundingState(ConfirmDepositFragment.this)) {
                    case DEPOSIT_NOT_PRESSED:
                    default:
                        headerDrawable = R.drawable.funding_confirm_deposit_icon;
                        break;

                    case DEPOSIT_SUCCESS:
                        headerDrawable = R.drawable.funding_success_hollow_icon;
                        break;

                    case DEPOSIT_FAILURE:
                        headerDrawable = R.drawable.funding_failure_hollow_icon;
                        break;
                }
                getHeaderNavigator(ConfirmDepositFragment.this).transitionToStage(onScreenStage, headerDrawable);
                getHeaderNavigator(ConfirmDepositFragment.this).crossFadeViews(
                        view.findViewById(R.id.cs_header_title),
                        view.findViewById(R.id.shared_headerNavigator_resultIcon)
                );
                getHeaderNavigator(ConfirmDepositFragment.this).fadeInView(
                        view.findViewById(R.id.view_card_with_fees_contents)
                );
                // Removing itself makes this run once; otherwise every later layout pass would
                // rebuild the navigator and replay the animations.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void setActive(boolean active) {

    }

    @Override
    public boolean onBackPressedFragment() {
        // Every branch except the last reports the back press as handled.
        boolean didHandle = true;
        // After a successful deposit there is nothing to go back to, so the whole flow is closed.
        if (this.fundingState.equals(FundingState.DEPOSIT_SUCCESS)) {
            flowInterface.closeFlow();
        }
        else if(getResources().getBoolean(2131034131))
        {
            // When the boolean resource is true, this screen is replaced by a fresh deposit screen
            // prefilled with the same amount, through a replace transaction rather than a back
            // stack pop.
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            DepositFragment destination = flowInterface.createDepositFragment(this.accountInfo);
            destination.setPendingAmount(depositAmount);
            transaction.replace(R.id.fr_content_holder, destination, DepositFragment.TAG);
            transaction.commit();
        }
        else if(getActivity() instanceof UniversalPlatformActivity)
        {
            ((UniversalPlatformActivity)getActivity()).onBackPressed();
        }
        else {
            // In this branch the back stack is popped to the deposit entry, and the pop result
            // becomes the return value.
            didHandle = getParentFragmentManager().popBackStackImmediate(DepositFragment.TAG, 0);
        }
        return didHandle;
    }
}
