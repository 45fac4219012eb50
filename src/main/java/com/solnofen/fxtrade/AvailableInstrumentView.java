/*
 * Shows one instrument as a tappable row that toggles it in or out of a selected set. A click
 * calls added() or removed(), which flip the added flag, swap the button text and container
 * background, update the RatesAdapterInterface, and then notify the optional
 * OnQuoteToggleListener. A touch listener gives pressed feedback to the label and button only
 * while the row is not added. setRatesAdapterInterface and setInstrument are expected before any
 * click, since added() and removed() use both.
 */
package com.solnofen.fxtrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnofen.fxtrade.sdk.Instrument;

public class AvailableInstrumentView extends RelativeLayout {
    /** UI Elements */
    private final View mContainer;
    private final TextView mPairLabel;
    private final TextView mAddButton;
  
    /**
     * True while the instrument is in the selected set; it decides whether a click adds or
     * removes, and whether touches show pressed feedback.
     */
    private boolean mAdded;

    /** Colors for the container */
    private final int mSelectedContainerColor;
    /**
     * Kept as a drawable because removed() restores the outlined background with
     * setBackgroundDrawable, while added() only sets a flat color.
     */
    private final Drawable mUnselectedContainerBackground;

    private Instrument mInstrument;

    private OnQuoteToggleListener mListener;
    
    public interface OnQuoteToggleListener {
    	public void onAddRemoveQuote();
    }
    
    private RatesAdapterInterface mRatesAdapterInterface;

    public AvailableInstrumentView(Context context) {
        super(context);

        inflate(context, R.layout.available_instrument_layout, this);
        mPairLabel = findViewById(R.id.available_instrument_label);
        mAddButton = findViewById(R.id.available_instrument_add_button);
        mContainer = findViewById(R.id.available_instrument_container);

        Resources res = getResources();

        mSelectedContainerColor = res.getColor(R.color.instrument_headers);
        mUnselectedContainerBackground = res.getDrawable(R.drawable.blue_outline_black_background);

        initializeListeners();
    }

    /**
     * Label and button change together, so the whole row looks pressed rather than one child.
     */
    private void changePressedState(boolean pressed) {
        mPairLabel.setPressed(pressed);
        mAddButton.setPressed(pressed);
    }

    private void initializeListeners() {
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An added row skips this switch entirely, so it never shows the pressed look.
                if (!mAdded) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:  // pressing down
                            changePressedState(true);
                            break;
                        // CANCEL falls through to UP, so the pressed look clears whether the
                        // finger lifts or the gesture is cancelled.
                        case MotionEvent.ACTION_CANCEL:  // cancelling or moving off the element
                        case MotionEvent.ACTION_UP:  // releasing
                            changePressedState(false);
                            break;
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;   // we don't consume the touch, just react to it.
            }
        });

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAdded) {
                    added();
                } else {
                    removed();
                }
            }
        });
    }

    /**
     * The flag is set before the adapter and listener are called, so any callback that reads this
     * view sees it as already added.
     */
    public void added() {
        mAdded = true;

        mAddButton.setText("-");
        mContainer.setBackgroundColor(mSelectedContainerColor);

        mRatesAdapterInterface.addToSelectedInstruments(mInstrument);
        
        if (mListener != null ) {
        	mListener.onAddRemoveQuote();
        }
    }

    public void removed() {
        mAdded = false;

        mAddButton.setText("+");
        mContainer.setBackgroundDrawable(mUnselectedContainerBackground);

        mRatesAdapterInterface.removeSelectedInstrument(mInstrument);
        
        if (mListener != null) {
        	mListener.onAddRemoveQuote();
        }
    }

    public void setInstrument(Instrument instrument) {
        mInstrument = instrument;

        mPairLabel.setText(instrument.getDisplayName());
    }

    /**
     * Needed before the first click because added() and removed() call it without a null check.
     */
    public void setRatesAdapterInterface(RatesAdapterInterface ratesAdapterInterface) {
        mRatesAdapterInterface = ratesAdapterInterface;
    }
    
    public void setOnQuoteToggleListener(OnQuoteToggleListener listener) {
    	mListener = listener;
    }
}
