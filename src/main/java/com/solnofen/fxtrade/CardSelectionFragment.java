/*
 * Lists the user's saved payment methods, with a footer for going back or adding a new card.
 * onAttach takes the funding-flow, tracking and Braintree interfaces from the host, and the
 * deposit amount and account from the arguments. onActivityCreated builds the adapter over
 * mCardCellData, adds the footer, and fills the list either from saved state or by asking the
 * Braintree interface. onViewCreated plays the header animations once after the first layout.
 * onSaveInstanceState stores mCardCellData for the restore path.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.models.PaymentMethod;
import com.solnofen.fxtrade.lib.BackPressedListFragment;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.logging.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to display the list of users credit cards that have been previously entered.
 * User can select one of these cards, add a new one or pop up the back stack to change money
 * accounts.
 *
 */
public class CardSelectionFragment extends BackPressedListFragment {

    private static final String PAYMENT_METHODS = "paymentMethods";
    private static final String DEPOSIT_AMOUNT = "depositAmount";

    public static final String BACKSTACK_TAG = CardSelectionFragment.class.getSimpleName();

    private CardSelectionRowAdapter mCardSelectionAdapter;
    /**
     * Starts empty; it is handed to the adapter when the adapter is created and written to the
     * saved state.
     */
    private ArrayList<PaymentMethod> mCardCellData = new ArrayList<>();
    private FundingAccountInfo mAccountInfo;
    private FundingFlowInterface mFundingFlowInterface;
    private TrackingInterface mEventTrackingCallBack;
    private String mDepositAmount;
    private BrainTreeInterface mBrainTreeInterface;

    /**
     * Carries only the deposit amount and funding account; the cards themselves are loaded later,
     * in onActivityCreated.
     */
    public static CardSelectionFragment newInstance(final String pDepositAmount, final FundingAccountInfo pSelectedAccount){

        final CardSelectionFragment cardSelectionFragment = new CardSelectionFragment();
        final Bundle bundle = new Bundle();

        bundle.putString(DEPOSIT_AMOUNT, pDepositAmount);
        bundle.putParcelable("fundingAccountInfo", pSelectedAccount);
        cardSelectionFragment.setArguments(bundle);
        return cardSelectionFragment;
    }

    /**
     * The host must implement all three interfaces, or attaching fails with a ClassCastException;
     * the shown-card-list event is sent on each attach.
     */
    @Override
    public void onAttach(final Activity pActivity) {
        super.onAttach(pActivity);
        try {
            mFundingFlowInterface = (FundingFlowInterface)pActivity;
            mEventTrackingCallBack = (TrackingInterface)pActivity;
            mBrainTreeInterface = (BrainTreeInterface)pActivity;
        } catch (final ClassCastException except) {
            throw new ClassCastException(pActivity.toString() + " must implement FundingFlowInterface, TrackingInterface and BraintreeInterface");
        }

        final Bundle bundle = getArguments();

        if (bundle != null) {
            mAccountInfo = bundle.getParcelable("fundingAccountInfo");
            mDepositAmount = bundle.getString(DEPOSIT_AMOUNT);
        }

        mEventTrackingCallBack.sendEvent(R.string.track_funding_did_show_card_list);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);

        final Activity activity = getActivity();
        // The adapter receives the fragment manager, amount and account along with the backing
        // list.
        mCardSelectionAdapter = new CardSelectionRowAdapter(activity, R.layout.card_row, mCardCellData, getFragmentManager(), mDepositAmount, mAccountInfo);

        final ListView listView = getListView();
        listView.setFooterDividersEnabled(false);

        // The footer is added before setListAdapter because older ListView versions reject a
        // footer added after an adapter is set.
        final View footer = activity.getLayoutInflater().inflate(R.layout.funding_card_selection_footer, null);
        listView.addFooterView(footer);
        setListAdapter(mCardSelectionAdapter);

        footer.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressedFragment();
            }
        });
        final View newCardButton = footer.findViewById(R.id.new_card_row);

        // In debit-only mode the footer's new-card label switches to the new-debit-card string.
        if(mBrainTreeInterface.isDebitCardOnly()){
            final TextView newCardText = newCardButton.findViewById(R.id.new_card);
            newCardText.setText((getString(R.string.new_debit_card)));
        }

        newCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mEventTrackingCallBack.track(getString(R.string.track_funding_did_select_card),
                        getString(R.string.track_property_funding_card_selection),
                        getString(R.string.track_value_funding_selected_new_card));

                // Built without a card map, so the details form opens empty.
                final CardDetailsFragment creditCardDetailsFragment = CardDetailsFragment.newInstance(mDepositAmount, mAccountInfo);

                // Tablets replace the deposit frame directly; phones cast the host to
                // ImageViewActivity and push onto its nested child frame.
                if(getResources().getBoolean(R.bool.is_tablet)){
                    final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.deposit_frame, creditCardDetailsFragment, creditCardDetailsFragment.getBackStackTag()).commit();
                }else {
                    final ImageViewActivity activity = (ImageViewActivity) getActivity();
                    activity.pushNestedFragment(creditCardDetailsFragment, R.id.child_deposit_frame);
                }
            }
        });


        // After recreation the saved list is reused instead of fetching again; clearing first
        // keeps the restored cards from being appended to existing rows.
        if(pSavedInstanceState != null){
            final ArrayList<PaymentMethod> paymentMethods = (ArrayList<PaymentMethod>) pSavedInstanceState.getSerializable(PAYMENT_METHODS);
            mCardSelectionAdapter.clear();
            mCardSelectionAdapter.addAll(paymentMethods);
        }else{
            listenForPaymentMethods(activity, mBrainTreeInterface, mCardSelectionAdapter);
        }
    }

    /**
     * Retrieves payment methods previously added and updates the card selection list
     * with the retrieved payment methods
     * @param pContext Context used for the progress dialog
     * @param pBraintreeInterface Source of the payment methods
     * @param pAdapter Adapter to populate payment methods in the card selection list
     */
    private void listenForPaymentMethods(final Context pContext,
                                         final BrainTreeInterface pBraintreeInterface,
                                         final CardSelectionRowAdapter pAdapter) {
        // The loading dialog is shown before the request and dismissed on both success and error.
        final ProgressDialog dialog = DialogFactory.getProgressDialog(pContext, getString(R.string.loading));

        dialog.show();
        pBraintreeInterface.listenForPaymentMethods(new FxClient.CompletionHandler<List<PaymentMethod>>() {
            @Override
            public void onSuccess(List<PaymentMethod> pPaymentMethods) {
                dialog.dismiss();
                // Clearing before adding replaces earlier rows, so a repeated load such as
                // resetCards does not duplicate cards.
                pAdapter.clear();
                pAdapter.addAll(pPaymentMethods);
            }

            @Override
            public void onError(Exception pReason) {
                // On failure the list keeps whatever rows it had, and the error is only logged.
                dialog.dismiss();
                Log.e("CardSelectionFragment", "Failed to retrieve payment methods", pReason);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Animate the UI once the view is created and ready
     */
    @Override
    public void onViewCreated(final View view, final Bundle pSavedInstanceState) {
        super.onViewCreated(view, pSavedInstanceState);

        // Wait for the layout to be ready so that coordinates will be correct.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final View previousDividerOfCompletedStage = view.findViewById(R.id.bar_progress_1);
                final FundingHeaderNavigator fundingAnimations = new FundingHeaderNavigator(view, mAccountInfo.getAccountName());

                fundingAnimations.showStage(FundingHeaderNavigator.FundingStages.CARD_SELECTION);
                // Moves the header to the card selection stage, cross-fades from the earlier
                // stage's divider to the gradient divider, then fades in the list content.
                fundingAnimations.transitionToStage(FundingHeaderNavigator.FundingStages.CARD_SELECTION,  R.drawable.methodicon_white);
                fundingAnimations.crossFadeViews(previousDividerOfCompletedStage, view.findViewById(R.id.gradient_divider));
                fundingAnimations.fadeInView(view.findViewById(R.id.card_selection_fragment));

                // The listener removes itself after the first layout pass so the animations run
                // only once; before Jelly Bean, only the older removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.card_selection_fragment, container, false);

        //Exit the deposit flow
        final Button backButton = view.findViewById(R.id.back);
        // This exit button is missing from some layouts, so it is wired only when found.
        if(backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mFundingFlowInterface.exitDepositFragments();
                }
            });
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves mCardCellData so onActivityCreated can refill the adapter without a new fetch.
        outState.putSerializable(PAYMENT_METHODS, mCardCellData);
    }

    @Override public boolean onBackPressedFragment() {
        // On tablets, the host supplies the deposit screen for this account, which gets the
        // deposit amount back and replaces the list; true marks the press as handled.
        if(getResources().getBoolean(R.bool.is_tablet)){
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            final DepositFragment depositFrag = mFundingFlowInterface.getDepositFragment(mAccountInfo);
            depositFrag.setDepositAmount(mDepositAmount);
            fragmentTransaction.replace(R.id.deposit_frame, depositFrag, DepositFragment.BACKSTACK_TAG);
            fragmentTransaction.commit();
            return true;
        }else {
            return super.onBackPressedFragment();
        }
    }

    @Override
    public void setActive(final boolean active) {}

    /**
     * Empties the list at once and reloads from the Braintree interface. The adapter exists only
     * after onActivityCreated, so this must not be called before then.
     */
    public void resetCards(final Activity pActivity){
        mCardSelectionAdapter.clear();
        listenForPaymentMethods(pActivity, mBrainTreeInterface, mCardSelectionAdapter);
    }
}
