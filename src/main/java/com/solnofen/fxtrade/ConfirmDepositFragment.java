/*
 * Shows the pending deposit, submits it through the host activity when confirmed, and then marks
 * success or failure in the stage header. The static factories store the amount, the account, the
 * card type and either a saved card's nonce or the new card's fields as arguments, and onAttach
 * and initArguments read them back. A saved card is deposited with its nonce right away. A new
 * card is first tokenized by Braintree, which calls onPaymentMethodNonce with the nonce to
 * deposit. The outcome is kept in mFundingState, saved across recreation, and it sets the header
 * icon, the button states and where back leads.
 */
package com.solnofen.fxtrade;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethod;
import com.braintreepayments.cardform.utils.CardType;
import com.solnofen.fxtrade.lib.BackPressedFragment;
import com.solnofen.fxtrade.lib.utils.BackPressedCallback;
import com.solnofen.logging.Log;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fragment that shows user the details of their intended deposit before making the deposit itself.
 * This fragment confirms these details and provides the onClick functionality for the deposit
 * button itself.  Also, and importantly, a tokenized nonce is provided in the callback
 * onPaymentMethodNonce(), and the nonce is what is used for the deposit.
 */
public class ConfirmDepositFragment extends BackPressedFragment implements
        Braintree.PaymentMethodNonceListener {

    /**
     * Argument keys: the factories write with them, and onAttach, initArguments, getCardDetails
     * and the deposit click read with them, so a renamed key must change on both sides.
     */
    private static final String CARD = "cardDetails";
    private static final String CARD_TYPE_STRING = "cardType";
    private static final String DEPOSIT_AMOUNT = "depositAmount";
    private static final String IS_NEW_CARD = "isNewCard";
    private static final String LAST_TWO = "lastTwo";
    private static final String NONCE = "nonce";
    private static final String PAYMENT_METHOD = "paymentMethod";
    private static final String STATE_KEY = "fundingState";
    private static final String ACCOUNT_INFO = "fundingAccountInfo";
    private static final String TAG = "Funding";
    private ImageView mCurrentStageImg;
    private TextView mCurrentStageText;
    /**
     * Disabled at the first click and never enabled again in this fragment, so each screen sends
     * at most one deposit; a restored screen also keeps it disabled.
     */
    private Button mDepositButton;
    private Button mBackButton;
    private FundingAccountInfo mAccountInfo;
    private CardType mCardType;
    private String mLastTwo;
    /**
     * Fetched from the activity in onResume. This fragment is registered as its listener only
     * between onResume and onPause, which lock the listeners and remove this one.
     */
    private Braintree mBraintree;
    private boolean mIsNewCard;
    private TrackingInterface mEventTrackingCallBack;
    private BrainTreeInterface mBraintreeCallBack;
    private FundingFlowInterface mFundingFlowInterface;
    private String mDepositAmount;
    private View mProgressBarDividerRightOfConfirmImg;
    private View mGradientDividerLeftOfConfirmImg;
    private FundingHeaderNavigator mFundingAnimations;

    /**
     * Starts as DEPOSIT_NOT_PRESSED. Only the two deposit callbacks move it to success or failure,
     * and onSaveInstanceState keeps it so a recreated screen shows the same result.
     */
    private FundingState mFundingState = FundingState.DEPOSIT_NOT_PRESSED;

    @Override
    public void onAttach(final Activity activity) {
        // The activity is cast up front, so a host that lacks any of the three interfaces fails on
        // attach. The arguments are read here because onCreateView uses mAccountInfo and
        // mDepositAmount right away.
        super.onAttach(activity);
        // Make sure Activity implements proper interfaces.
        try {
            mFundingFlowInterface = (FundingFlowInterface) activity;
            mEventTrackingCallBack = (TrackingInterface) activity;
            mBraintreeCallBack = (BrainTreeInterface) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FundingFlowInterface and TrackingInterface");
        }
        // Sent on every attach, so the confirmation-screen event is recorded again when the
        // fragment is attached again.
        mEventTrackingCallBack.sendEvent(R.string.track_funding_did_show_confirmation_screen);
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            mAccountInfo = bundle.getParcelable(ACCOUNT_INFO);
            mDepositAmount = bundle.getString(DEPOSIT_AMOUNT);
        }
    }

    // Creates the fragment for a deposit with a newly entered card.
    public static ConfirmDepositFragment newInstanceUsingNewCard(final String depositAmount,
            final HashMap<String, String> cardParams, final String cardType, final String lastTwo, FundingAccountInfo accountInfo) {
        // The raw card fields travel in the bundle as a serializable map and are tokenized only
        // when the user confirms; no nonce is stored for this path.
        final ConfirmDepositFragment confirmDepositFragment = new ConfirmDepositFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(DEPOSIT_AMOUNT, depositAmount);
        bundle.putString(CARD_TYPE_STRING, cardType);
        bundle.putBoolean(IS_NEW_CARD, true);
        bundle.putSerializable(CARD, cardParams);
        bundle.putString(LAST_TWO, lastTwo);
        bundle.putParcelable(ACCOUNT_INFO, accountInfo);
        confirmDepositFragment.setArguments(bundle);
        return confirmDepositFragment;
    }

    // Creates the fragment for a deposit with a saved card.
    public static ConfirmDepositFragment newInstanceUsingSavedCard(final String depositAmount,
            final String paymentMethodNonce, final String cardType, final PaymentMethod card, FundingAccountInfo accountInfo) {
        // The saved card's nonce is stored now and sent unchanged on confirm. The PaymentMethod is
        // kept only so initArguments can look up its last two digits.
        final ConfirmDepositFragment confirmDepositFragment = new ConfirmDepositFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(DEPOSIT_AMOUNT, depositAmount);
        bundle.putString(NONCE, paymentMethodNonce);
        bundle.putString(CARD_TYPE_STRING, cardType);
        bundle.putBoolean(IS_NEW_CARD, false);
        bundle.putSerializable(PAYMENT_METHOD, card);
        bundle.putParcelable(ACCOUNT_INFO, accountInfo);
        confirmDepositFragment.setArguments(bundle);
        return confirmDepositFragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the first layout pass, so the header animations work with measured views. The
        // listener removes itself at the end, so the animation plays once for each created view.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mFundingAnimations =
                                new FundingHeaderNavigator(view, mAccountInfo.getAccountName());
                        mFundingAnimations.showStage(
                                FundingHeaderNavigator.FundingStages.CONFIRM_DEPOSITS);
                        int currentStageResource;
                        // onViewCreated runs after onCreateView has restored any saved state, so a
                        // recreated screen shows the success or failure icon instead of the plain
                        // confirm icon.
                        switch (mFundingState) {
                            case DEPOSIT_SUCCESS:
                                currentStageResource = R.drawable.funding_succeeded_icon;
                                break;
                            case DEPOSIT_FAILURE:
                                currentStageResource = R.drawable.funding_failed_icon;
                                break;
                            default:
                                currentStageResource = R.drawable.confirmicon_white;
                                break;
                        }
                        mFundingAnimations.transitionToStage(
                                FundingHeaderNavigator.FundingStages.CONFIRM_DEPOSITS,
                                currentStageResource);
                        mFundingAnimations.crossFadeViews(
                                view.findViewById(R.id.bar_progress_2),
                                view.findViewById(R.id.gradient_divider2));

                        mFundingAnimations.fadeInView(
                                view.findViewById(R.id.deposit_info));

                        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so
                        // older releases call the deprecated method name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.deposit_confirm_fragment, container, false);

        final Button dismissButton = view.findViewById(R.id.back);
        mBackButton = view.findViewById(R.id.back_button);
        mDepositButton = view.findViewById(R.id.deposit_button);
        final ImageView cardTypeImageView = view.findViewById(R.id.card_type);
        final TextView depositAmount = view.findViewById(R.id.deposit_amount_value_label);
        final TextView depositToAccount =
                view.findViewById(R.id.deposit_to_account);
        final TextView confirmCardNumberLabel =
                view.findViewById(R.id.card_number_label);
        // Must run before the views below are filled, because it sets mCardType, mIsNewCard and
        // mLastTwo. It also needs mBraintreeCallBack, which onAttach sets, and onAttach runs
        // before onCreateView.
        initArguments();
        cardTypeImageView.setImageResource(mCardType.getFrontResource());
        confirmCardNumberLabel.setText(getString(R.string.ends_in, mLastTwo));
        depositToAccount.setText(mAccountInfo.getAccountName());
        // For example, amount "100" with account currency "USD" shows as "100 USD".
        depositAmount.setText(String.format("%s %s", mDepositAmount, mAccountInfo.getAccountCurrency()));

        mCurrentStageImg = view.findViewById(R.id.confirm_img);
        mProgressBarDividerRightOfConfirmImg = view.findViewById(R.id.bar_progress_4);
        mGradientDividerLeftOfConfirmImg = view.findViewById(R.id.gradient_divider3);
        mCurrentStageText = view.findViewById(R.id.confirm_label_header);
        mCurrentStageText.setTextColor(getResources().getColor(R.color.normal_text));
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressedFragment();
            }
        });
        // findViewById returns null when the inflated layout has no back view, so the dismiss
        // listener is set only when that view exists.
        if (dismissButton != null) {
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    mFundingFlowInterface.exitDepositFragments();
                }
            });
        }
        mDepositButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both buttons are disabled before the request starts, so a second tap can neither
                // send another deposit nor leave the screen while the request is running.
                mBackButton.setEnabled(false);
                mDepositButton.setEnabled(false);
                if (!mIsNewCard) {
                    deposit(getArguments().getString(NONCE));
                } else {
                    final HashMap<String, String> cardParams = getCardDetails();
                    final CardBuilder cardBuilder =
                            new CardBuilder().cardNumber(cardParams.get("cardNumber"))
                                    .cvv(cardParams.get("cvv"))
                                    .expirationDate(cardParams.get("expiry"))
                                    .postalCode(cardParams.get("postalCode"));
                    // tokenize returns nothing here; the nonce arrives later in
                    // onPaymentMethodNonce, which makes the deposit call.
                    mBraintree.tokenize(cardBuilder);
                }
            }
        });
        // On recreation the saved state restores the result views. The deposit button is disabled
        // for every restored screen, including one whose deposit was never pressed.
        if (savedInstanceState != null) {
            mFundingState = (FundingState) savedInstanceState.getSerializable(STATE_KEY);
            setFundingStateViews(mFundingState);
            mDepositButton.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onPaymentMethodNonce(final String paymentMethodNonce) {
        // Braintree callback for the new-card path; the tokenized nonce is deposited the same way
        // as a saved card's nonce.
        deposit(paymentMethodNonce);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on each resume because the activity owns the Braintree instance; when it is
        // null, no listener is added and onPause skips the removal.
        mBraintree = mBraintreeCallBack.getBrainTree();
        if (mBraintree != null) {
            mBraintree.addListener(this);
            mBraintree.unlockListeners();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBraintree != null) {
            mBraintree.lockListeners();
            mBraintree.removeListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is Serializable, so the state fits in the bundle, and onCreateView reads it
        // back under the same key.
        outState.putSerializable(STATE_KEY, mFundingState);
    }

    private enum FundingState {
        DEPOSIT_SUCCESS,
        DEPOSIT_FAILURE,
        DEPOSIT_NOT_PRESSED
    }

    // Submits the deposit request to the server and shows the result.
    private void deposit(final String nonce) {
        // The spinner is looked up once and captured by both callbacks, so either of them can hide
        // it when the response arrives.
        final ProgressBar imgSpinner =
                getView().findViewById(R.id.spinner);
        imgSpinner.setVisibility(View.VISIBLE);

        // The activity sends the account, the nonce and the amount; Volley reports the outcome to
        // one of the two listeners below.
        mBraintreeCallBack.deposit(mAccountInfo, nonce, mDepositAmount, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                // Clearing cached payment methods and tracking run even after the fragment has
                // detached, because they go through the activity. View updates wait for
                // getActivity() to be non-null.
                mFundingFlowInterface.clearPaymentMethods();
                trackFundingCompleted(true, mDepositAmount);
                Log.d(TAG, "Completed deposit");

                if (getActivity() != null) {
                    imgSpinner.setVisibility(View.GONE);
                    mFundingState = FundingState.DEPOSIT_SUCCESS;
                    setFundingStateViews(mFundingState);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                mFundingFlowInterface.clearPaymentMethods();
                trackFundingCompleted(false, mDepositAmount);
                Log.e(TAG, "Server failed to complete deposit", volleyError);

                // The failure path mirrors the success path but records DEPOSIT_FAILURE, which
                // lets the back button work again.
                if (getActivity() != null) {
                    imgSpinner.setVisibility(View.GONE);
                    mFundingState = FundingState.DEPOSIT_FAILURE;
                    setFundingStateViews(mFundingState);
                }
            }
        });
    }

    /**
     * Maps the outcome to the succeeded or failed status string and sends it with the amount as
     * one completed-funding event.
     */
    private void trackFundingCompleted(final boolean result, final String depositAmount) {
        final int statusResource;
        if (result) {
            statusResource = R.string.track_value_funding_status_succeeded;
        } else {
            statusResource = R.string.track_value_funding_status_failed;
        }
        // Strings come from the attached activity, so this works after the fragment detaches.
        final Activity activity = (Activity) mEventTrackingCallBack;
        mEventTrackingCallBack
                .track(activity.getString(R.string.track_funding_completed),
                        activity.getString(R.string.track_property_funding_status),
                        activity.getString(statusResource),
                        activity.getString(R.string.track_property_amount),
                        depositAmount);
    }

    /**
     * DEPOSIT_NOT_PRESSED matches neither branch, so the initial confirm views stay as they are.
     */
    private void setFundingStateViews(final FundingState state) {
        if (state.equals(FundingState.DEPOSIT_SUCCESS)) {
            updateViews(true);
        } else if (state.equals(FundingState.DEPOSIT_FAILURE)) {
            updateViews(false);
        }
    }

    // Updates the header with the returned request from the server - success or failure.
    private void updateViews(final boolean isDepositSuccessful) {
        final Resources res = getResources();
        // After a failure the back button works again, so the user can return to the previous card
        // screen; after a success it stays disabled and back exits the flow.
        mBackButton.setEnabled(!isDepositSuccessful);
        mCurrentStageText.setText(
                isDepositSuccessful ? getString(R.string.succeeded) : getString(R.string.failed));
        mCurrentStageText.setTextColor(isDepositSuccessful ? res.getColor(R.color.funding_success_color)
                : res.getColor(R.color.funding_failed_color));
        mCurrentStageImg.setImageResource(isDepositSuccessful ? R.drawable.funding_succeeded_icon :
                R.drawable.funding_failed_icon);
        mProgressBarDividerRightOfConfirmImg.setBackgroundColor(
                isDepositSuccessful ? res.getColor(R.color.funding_success_color) : res
                        .getColor(R.color.funding_failed_color));
        mGradientDividerLeftOfConfirmImg.setBackgroundResource(
                isDepositSuccessful ? R.drawable.funding_succeeded_gradient :
                        R.drawable.funding_failed_gradient);
        // The divider right of the confirm image is resized to the gradient divider height and
        // then invalidated, so its new colour and size are drawn.
        final ViewGroup.LayoutParams params =
                mProgressBarDividerRightOfConfirmImg.getLayoutParams();
        params.height = res.getDimensionPixelOffset(R.dimen.funding_gradient_divider_height);
        mProgressBarDividerRightOfConfirmImg.setLayoutParams(params);
        mProgressBarDividerRightOfConfirmImg.invalidate();
    }

    private void initArguments() {
        // A stored type string that names no CardType constant shows the unknown card type; a
        // missing one throws NullPointerException from toString.
        try {
            mCardType = CardType.valueOf(getArguments().get(CARD_TYPE_STRING).toString());
        } catch (final IllegalArgumentException e) {
            mCardType = CardType.UNKNOWN;
        }
        mIsNewCard = getArguments().getBoolean(IS_NEW_CARD);
        // A new card carries its last two digits in the arguments; a saved card gets them from the
        // stored PaymentMethod through the activity.
        if (mIsNewCard) {
            mLastTwo = getArguments().getString(LAST_TWO);
        } else {
            mLastTwo = mBraintreeCallBack.getCardsLastTwoDigits((PaymentMethod) getArguments()
                    .getSerializable(PAYMENT_METHOD));
        }
    }

    // Retrieves the entered card details from the fragment arguments.
    @SuppressWarnings("unchecked")
    private HashMap<String, String> getCardDetails() {
        // The map comes from newInstanceUsingNewCard; the deposit click reads its cardNumber, cvv,
        // expiry and postalCode entries.
        return (HashMap<String, String>) getArguments().getSerializable(CARD);
    }

    @Override
    public void setActive(boolean isActive) {

    }

    @Override
    public boolean onBackPressedFragment() {
        final boolean result;
        // Back after a successful deposit closes the whole deposit flow instead of returning to
        // card entry.
        if (mFundingState.equals(FundingState.DEPOSIT_SUCCESS)) {
            mFundingFlowInterface.exitDepositFragments();
            result = true;
        } else if (getResources().getBoolean(R.bool.is_tablet)) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (mIsNewCard) {
                fragmentTransaction.replace(R.id.deposit_frame, CardDetailsFragment
                        .newInstance(mDepositAmount, getCardDetails(), mAccountInfo),
                        CardDetailsFragment.class.getSimpleName());
            } else {
                fragmentTransaction.replace(R.id.deposit_frame,
                        CardSelectionFragment.newInstance(mDepositAmount, mAccountInfo),
                        CardSelectionFragment.class.getSimpleName());
            }
            fragmentTransaction.commit();
            result = true;
        } else if (mIsNewCard) {
            // On phones the nested back stack is popped to the card details entry, and that call's
            // result is returned as whether back was handled.
            result = ((BackPressedCallback)getActivity()).popToNestedFragment(CardDetailsFragment.BACKSTACK_TAG);
        } else {
            FragmentManager cardSelectionFragmentManager = getFragmentManager();
            // The existing card selection fragment is found by its back-stack tag, and its cards
            // are reset before it is popped back into view.
            CardSelectionFragment cardSelectionFragment =
                    (CardSelectionFragment) cardSelectionFragmentManager
                            .findFragmentByTag(CardSelectionFragment.BACKSTACK_TAG);
            cardSelectionFragment.resetCards(getActivity());
            result = ((BackPressedCallback)getActivity()).popToNestedFragment(CardSelectionFragment.BACKSTACK_TAG);
        }
        return result;
    }
}
