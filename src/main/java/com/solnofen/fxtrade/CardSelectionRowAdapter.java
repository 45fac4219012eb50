/*
 * Turns a list of saved Braintree payment methods into clickable rows, each showing the card brand
 * image and the card's last two digits. getView reuses rows through a Holder kept in the view tag,
 * and populateData binds one payment method and attaches a click handler. A click records a
 * tracking event and opens ConfirmDepositFragment for that card. On tablets the fragment replaces
 * the deposit frame; on phones it is pushed as a nested fragment. The context given to the
 * constructor must be the host activity, because it supplies navigation, tracking and the
 * last-two-digits lookup.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.models.PaymentMethod;
import com.braintreepayments.cardform.utils.CardType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter that fills CardSelectRowView rows with saved payment method data (such as
 * cardType, endingDigits...) for the row at the given position (i.e. convertView).
 */
public class CardSelectionRowAdapter extends ArrayAdapter<PaymentMethod> {
    
    /**
     * The same list the ArrayAdapter holds; populateData reads it by row position, so it must stay
     * in step with what the adapter displays.
     */
    private final ArrayList<PaymentMethod> mRowData;
    private final FragmentManager mFragmentManager;
    private final String mDepositAmount;
    private TrackingInterface mEventTrackingCallBack;
    private BrainTreeInterface mBrainTreeCallBack;
    private final ImageViewActivity mImageViewActivity;
    private final String mTrackFundingDidSelectCard;
    private final String mTrackPropertyFundingCardSelection;
    private final String mTrackValueFundingSelectedExistingCard;
    private FundingAccountInfo mAccountInfo;

    /**
     * The three tracking strings are resolved once here, so each click only passes stored values
     * to track instead of reading resources again.
     */
    public CardSelectionRowAdapter(final Context context, final int rowLayout,
            final ArrayList<PaymentMethod> data, final FragmentManager fragmentManager,
            final String depositAmount, final FundingAccountInfo accountInfo) {
        super(context, rowLayout, data);
        mRowData = data;
        mFragmentManager = fragmentManager;
        mDepositAmount = depositAmount;
        mAccountInfo = accountInfo;

        // Make sure Activity implements proper interfaces.
        try {
            mImageViewActivity = (ImageViewActivity) context;
            mEventTrackingCallBack = (TrackingInterface) context;
            mBrainTreeCallBack = (BrainTreeInterface) context;
        } catch (final ClassCastException e) {
            // Rethrown with the context's description, so a host activity that lacks one of the
            // interfaces fails when the adapter is built rather than on the first click.
            throw new ClassCastException(
                    context.toString() + " must implement TrackingInterface and BrainTreeInterface");
        }
        mTrackFundingDidSelectCard = context.getString(R.string.track_funding_did_select_card);
        mTrackPropertyFundingCardSelection =
                context.getString(R.string.track_property_funding_card_selection);
        mTrackValueFundingSelectedExistingCard =
                context.getString(R.string.track_value_funding_selected_existing_card);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            // A new row gets its Holder filled once; a reused row takes its cached child views
            // from the tag instead of searching the view tree again.
            convertView = new CardSelectRowView(getContext());
            holder = new Holder();
            holder.cardNumberText =
                    convertView.findViewById(R.id.card_number_text);
            holder.cardType = convertView.findViewById(R.id.card_type);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // The cast relies on every row this adapter creates being a CardSelectRowView, so any
        // convertView handed back for reuse must be one that was created here.
        return populateData(position, (CardSelectRowView) convertView, holder);
    }

    private CardSelectRowView populateData(final int position, final CardSelectRowView row,
            final Holder holder) {
        final PaymentMethod currentPaymentMethod = mRowData.get(position);
        // The uppercased label should name a CardType constant exactly, or the unknown card type
        // is shown; e.g. "Visa" becomes "VISA".
        final String cardTypeStringFormat = getCardType(currentPaymentMethod.getTypeLabel());
        CardType cardType;
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant, and
            // the catch turns that into UNKNOWN so the row still shows a generic card image.
            cardType = CardType.valueOf(cardTypeStringFormat);
        } catch (final IllegalArgumentException e) {
            cardType = CardType.UNKNOWN;
        }
        holder.cardType.setImageResource(cardType.getFrontResource());
        holder.cardNumberText.setText(
                getContext().getString(R.string.ends_in, mBrainTreeCallBack.getCardsLastTwoDigits(currentPaymentMethod)));
        // The listener is set again on every bind, so a reused row always opens the payment method
        // at its current position and not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mEventTrackingCallBack.track(mTrackFundingDidSelectCard,
                        mTrackPropertyFundingCardSelection, mTrackValueFundingSelectedExistingCard);
                // The formatted type string is passed on unchanged, and the fragment resolves it
                // to a CardType again with the same valueOf fallback.
                final ConfirmDepositFragment confirmDepositFragment = ConfirmDepositFragment
                        .newInstanceUsingSavedCard(mDepositAmount, currentPaymentMethod.getNonce(),
                                cardTypeStringFormat, currentPaymentMethod, mAccountInfo);
                // Tablets swap the confirmation into the deposit frame through this adapter's
                // FragmentManager; phones let the activity push it as a nested fragment inside the
                // child deposit frame.
                if (row.getResources().getBoolean(R.bool.is_tablet)) {
                    final FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.replace(R.id.deposit_frame, confirmDepositFragment,
                            ConfirmDepositFragment.class.getSimpleName());
                    transaction.commit();
                } else {
                    mImageViewActivity
                            .pushNestedFragment(confirmDepositFragment, R.id.child_deposit_frame);
                }
            }
        });
        return row;
    }

    // BrainTree uses "American Express", we want "AMEX".  This function translates for the user.
    private String getCardType(final String cardLabelBraintree) {
        // For example, "American Express" returns "AMEX" and "Discover" returns "DISCOVER".
        // Upper-casing with Locale.ROOT keeps the device locale from changing letters, such as the
        // Turkish dotted i.
        String cardType = cardLabelBraintree;
        if (cardLabelBraintree.equals("American Express")) {
            cardType = "AMEX";
        }
        return cardType.toUpperCase(Locale.ROOT);
    }

    /**
     * The holder pattern is just a view caching method used to improve rendering and load time.
     */
    private static class Holder {

        public TextView cardNumberText;
        public ImageView cardType;
    }
}
