/*
 * Collects a new card's number, expiry, CVV and postal code, enables Next only while the entries
 * pass validation, and hands them to a confirmation screen. onAttach casts the host to the
 * funding-flow, tracking and Braintree interfaces and reads the deposit amount and account from
 * the arguments. onCreateView then builds and wires the form, refilling it when newInstance was
 * given a card map. onActivityCreated reveals the CVV and postal fields when the Braintree object
 * asks for them. The fragment is the text watcher for all four fields, so every edit reruns
 * isFormValid.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.MonthYearEditText;
import com.braintreepayments.cardform.view.PostalCodeEditText;
import com.solnofen.fxtrade.lib.BackPressedFragment;

import java.util.HashMap;

import unnamed.DisplayUtils;

/**
 * A fragment to collect the user's credit card information.
 *
 */
public class CardDetailsFragment extends BackPressedFragment implements TextWatcher {

    /**
     * Argument key under which newInstance stores the map of earlier card entries that
     * onCreateView copies back into the form.
     */
    private static final String CARD                 = "cardDetails";
    /**
     * Keys of the card map built when Next is pressed and read when the form is refilled; the
     * expiry value is stored as month, slash, year.
     */
    public static final String CARD_NUMBER_KEY      = "cardNumber";
    public static final String CVV_KEY              = "cvv";
    public static final String EXPIRY_KEY           = "expiry";
    public static final String POSTAL_CODE_KEY      = "postalCode";
    private static final String DEPOSIT_AMOUNT      = "depositAmount";

    public static final String BACKSTACK_TAG        = CardDetailsFragment.class.getSimpleName();

    private CardEditText mCardNumber;
    private CvvEditText mCvv;
    private MonthYearEditText mExpiryDate;
    private PostalCodeEditText mPostalCode;
    private String mDepositAmount;
    private Braintree mBrainTree;
    private Button mNextButton;
    private FundingAccountInfo mAccountInfo;
    private FundingFlowInterface mFundingFlowInterface;
    private BrainTreeInterface mBrainTreeCallBack;

    /**
     * Runs before onCreateView, so the Braintree callback used there is already set. A host
     * missing any of the three interfaces fails at once with a ClassCastException naming it. The
     * shown-card-details event is sent on every attach.
     */
    @Override public void onAttach(final Activity pActivity) {
        super.onAttach(pActivity);

        final TrackingInterface eventTrackingCallBack;

        try {
            mFundingFlowInterface = (FundingFlowInterface)pActivity;
            eventTrackingCallBack = (TrackingInterface)pActivity;
            mBrainTreeCallBack = (BrainTreeInterface)pActivity;
        } catch (final ClassCastException except) {
            throw new ClassCastException(pActivity.toString() + " must implement FundingFlowInterface, TrackingInterface and BrainTreeInterface");
        }

        final Bundle bundle = getArguments();

        if (bundle != null) {
            mAccountInfo = bundle.getParcelable("fundingAccountInfo");
            mDepositAmount = bundle.getString(DEPOSIT_AMOUNT);
        }

        eventTrackingCallBack.sendEvent(R.string.track_funding_did_show_card_details);
    }

    /**
     * Create a new instance of CardDetailsFragment, initialized with the card details
     * and bank account that were previously selected.
     * @param pCardDetails Map containing card details that were previously entered.
     * @param pBankAccount Selected bank account.
     * @return CardDetailsFragment.
     */
    public static CardDetailsFragment newInstance(String pDepositAmount, final HashMap<String, String> pCardDetails, final FundingAccountInfo pBankAccount) {
        // Reopens the form with earlier entries: the map goes in under CARD, and onCreateView
        // copies each of its four keys back into the fields.
        final CardDetailsFragment fragment = new CardDetailsFragment();

        final Bundle args = new Bundle();
        args.putString(DEPOSIT_AMOUNT, pDepositAmount);
        args.putSerializable(CARD, pCardDetails);
        args.putParcelable("fundingAccountInfo", pBankAccount);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts an empty form; with no CARD argument, onCreateView skips the refill step.
     */
    public static CardDetailsFragment newInstance(String pDepositAmount, final FundingAccountInfo pBankAccount) {
        final CardDetailsFragment fragment = new CardDetailsFragment();

        final Bundle args = new Bundle();
        args.putString(DEPOSIT_AMOUNT, pDepositAmount);
        args.putParcelable("fundingAccountInfo", pBankAccount);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        final View rootView = pInflater.inflate(R.layout.new_card_fragment, pContainer, false);
        // In debit-only mode the title switches to the new-debit-card string; otherwise the
        // layout's own title stays.
        if(mBrainTreeCallBack.isDebitCardOnly()){
            final TextView cardDetailsTitle = rootView.findViewById(R.id.card_details_title);
            cardDetailsTitle.setText((getString(R.string.new_debit_card)));
        }

        final NumpadKeyboard numpad = rootView.findViewById(R.id.number_pad);
        numpad.attachToActivity(getActivity());

        //start reset animation
        final Animation seekAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.funding_progess_bar_step);
        // A zero duration applies the step animation to the card image without a visible
        // transition each time the view is built.
        seekAnim.setDuration(0);
        rootView.findViewById(R.id.card_img).startAnimation(seekAnim);

        mCardNumber = rootView.findViewById(R.id.cardNumber_text);
        mCvv = rootView.findViewById(R.id.security_code_text);
        mExpiryDate = rootView.findViewById(R.id.expiry_date_text);
        mPostalCode = rootView.findViewById(R.id.postal_code_text);
        mNextButton = rootView.findViewById(R.id.next_button);

        // Focus starts on the card number, so entry begins with that field.
        mCardNumber.setFocusableInTouchMode(true);
        mCardNumber.requestFocus();

        // Depends on onAttach having read a funding account from the arguments; its name labels
        // the header.
        final FundingHeaderNavigator fundingAnimations = new FundingHeaderNavigator(rootView, mAccountInfo.getAccountName());
        fundingAnimations.showStage(FundingHeaderNavigator.FundingStages.CARD_DETAILS);
        fundingAnimations.fadeInView(rootView.findViewById(R.id.card_info));

        //Restart card selection list
        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressedFragment();
            }
        });

        // The exit control is missing from some layouts, so it is wired only when found.
        final View back = rootView.findViewById(R.id.back);
        if(back != null){
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mFundingFlowInterface.exitDepositFragments();
                }
            });
        }



        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-character suffix for display. For example, 4111111111111111 gives 11.
                // Shorter input clamps the start index at 0, so 4 gives 4 and an empty field gives
                // an empty string.
                final String cardNumber = mCardNumber.getText().toString();
                final String lastTwoDigitsOfCard = cardNumber.substring(Math.max(cardNumber
                        .length() - 2, 0));

                // The map uses the public keys, which is the same shape newInstance accepts to
                // refill this form.
                final HashMap<String, String> cardInfo = new HashMap<>();
                cardInfo.put(CARD_NUMBER_KEY, cardNumber);
                cardInfo.put(CVV_KEY, mCvv.getText().toString());
                cardInfo.put(EXPIRY_KEY,  getCardExpirationDate());
                cardInfo.put(POSTAL_CODE_KEY, mPostalCode.getText().toString());

                final ConfirmDepositFragment confirmDepositFragment = ConfirmDepositFragment.newInstanceUsingNewCard(
                        mDepositAmount, cardInfo, mCardNumber.getCardType().toString(), lastTwoDigitsOfCard, mAccountInfo);

                // Tablets swap the confirmation screen straight into the deposit frame. Phones
                // cast the host to ImageViewActivity and push the screen onto the nested child
                // frame, so a phone host must be of that type.
                if(getResources().getBoolean(R.bool.is_tablet)){
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.deposit_frame, confirmDepositFragment, confirmDepositFragment.getBackStackTag()).commit();
                }else {
                    final ImageViewActivity activity = (ImageViewActivity) getActivity();
                    activity.pushNestedFragment(confirmDepositFragment, R.id.child_deposit_frame);
                }
            }
        });

        // monitor for validation on each EditText
        mCardNumber.addTextChangedListener(this);

        // Keeps the CVV field's card type in step with the type detected from the number, so the
        // CVV check follows the card.
        mCardNumber.setOnCardTypeChangedListener(new CardEditText.OnCardTypeChangedListener() {
            @Override
            public void onCardTypeChanged(CardType cardType) {
                mCvv.setCardType(cardType);
            }
        });

        mExpiryDate.addTextChangedListener(this);
        // The expiry is validated when it loses focus, so a half-typed date is checked once the
        // user moves to another field.
        mExpiryDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mExpiryDate.validate();
                }
            }
        });

        mCvv.addTextChangedListener(this);
        mPostalCode.addTextChangedListener(this);

        final View numPadLayout = rootView.findViewById(R.id.number_pad_container);
        // When the in-layout number pad is showing, soft input is disabled on card number and
        // expiry, so entry goes through the pad.
        if (numPadLayout.getVisibility() == View.VISIBLE) {
            DisplayUtils.disableSoftInput(mCardNumber);
            DisplayUtils.disableSoftInput(mExpiryDate);
        }

        // The listeners are already attached, so these setText calls fire afterTextChanged and the
        // Next button reflects the restored values. An expiry stored as 04/27 has its slash
        // removed, giving 0427, before it goes back into the field.
        if(getArguments().containsKey(CARD)){
            @SuppressWarnings("unchecked") final HashMap<String, String> cardInfo = (HashMap<String, String>) getArguments().getSerializable(CARD);
            mCardNumber.setText(cardInfo.get(CARD_NUMBER_KEY));
            mCvv.setText(cardInfo.get(CVV_KEY));
            mExpiryDate.setText(cardInfo.get(EXPIRY_KEY).replace("/", ""));
            mPostalCode.setText(cardInfo.get(POSTAL_CODE_KEY));
        }

        return rootView;
    }

    /**
     * Joins the field's month and year with a slash; for example, month 04 and year 27 give 04/27,
     * the format the refill step strips back.
     */
    private String getCardExpirationDate() {
        return mExpiryDate.getMonth() + "/" + mExpiryDate.getYear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the fields that showRequiredFields changes already exist;
        // the Braintree object is fetched from the host here.
        super.onActivityCreated(savedInstanceState);
        mBrainTree = mBrainTreeCallBack.getBrainTree();
        showRequiredFields();

    }

    /**
     * showRequiredFields displays the CVV and/or postal code fields when the Braintree
     * configuration requires them.
     */
    private void showRequiredFields() {
        // With no Braintree object, neither optional field is changed, so both keep the visibility
        // set in the layout.
        if (mBrainTree != null) {
            if (mBrainTree.isPostalCodeChallengePresent()){
                mPostalCode.setVisibility(View.VISIBLE);
                // When the postal code field loses focus, the soft keyboard is hidden for its
                // window.
                mPostalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (!hasFocus) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
            }
            if (mBrainTree.isCvvChallenegePresent()) {
                mCvv.setVisibility(View.VISIBLE);
                // The CVV takes the card form library's own hint string, and, unlike the postal
                // code, soft input is disabled for it.
                mCvv.setFieldHint(com.braintreepayments.cardform.R.string.bt_cvv);
                DisplayUtils.disableSoftInput(mCvv);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // Recomputed after each change in any watched field, so the button's state matches the
        // latest edit.
        mNextButton.setEnabled(isFormValid());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only non-empty fields are flagged, so an untouched form shows no errors on resume, while
        // an entry that no longer validates gets its error shown again.
        if (!TextUtils.isEmpty(mCvv.getText())) {
            if (!mCvv.isValid()) {
                mCvv.setError(mCvv.getErrorMessage());
            }
        }

        if (!TextUtils.isEmpty(mExpiryDate.getText())) {
            if (!mExpiryDate.isValid()) {
                mExpiryDate.setError();
            }
        }
    }

    private boolean isFormValid() {
        // Card number and expiry are both required; if either is blank, the form fails before any
        // validator runs.
        if (TextUtils.isEmpty(mCardNumber.getText()) || TextUtils.isEmpty(mExpiryDate.getText())) {
            return false;
        }

        if (!mCardNumber.isValid()) {
            return false;
        }

        if (!mExpiryDate.isValid()) {
            return false;
        }

        // The CVV is checked only while it is visible and only when it holds text; the postal code
        // takes no part in this check.
        if (mCvv.getVisibility() == View.VISIBLE) {
            if ((!TextUtils.isEmpty(mCvv.getText())) && (!mCvv.isValid())) {
                return false;
            }
        }

        return true;
    }

    /**
     * On tablets, explicitly return to the card selection list when back is pressed.
     * @return true if back was handled
     */
    @Override public boolean onBackPressedFragment() {
        // On tablets, a fresh selection list built from the same deposit amount and account
        // replaces this screen, and returning true marks the back press as handled. Phones defer
        // to the base class.
        if(getResources().getBoolean(R.bool.is_tablet)){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            CardSelectionFragment selectionFragment = CardSelectionFragment.newInstance(mDepositAmount, mAccountInfo);
            // This tag equals CardSelectionFragment.BACKSTACK_TAG, since both come from that
            // class's simple name.
            fragmentTransaction.replace(R.id.deposit_frame, selectionFragment, CardSelectionFragment.class.getSimpleName());
            fragmentTransaction.commit();
            return true;
        }else {
            return super.onBackPressedFragment();
        }
    }

    /**
     * Required by the base fragment; this screen does nothing when its active state changes.
     */
    @Override
    public void setActive(final boolean pActive) {}
}
