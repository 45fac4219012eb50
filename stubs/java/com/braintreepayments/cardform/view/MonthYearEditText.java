// Stand-in for card-form's MonthYearEditText, which only old card-form versions have (card-form 5.4.0,
// which drop-in 6 needs, names it ExpirationDateEditText): the expiry field with an argument-less setError.
package com.braintreepayments.cardform.view;

import android.content.Context;
import android.util.AttributeSet;

public class MonthYearEditText extends ExpirationDateEditText {
    public MonthYearEditText(Context context) {
        super(context);
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the field's own error message. */
    public void setError() {
        setError(getErrorMessage());
    }
}
