package com.solnofen.fxtrade.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The deposit screen's amount check: the Deposit button refuses an empty or zero amount (and shows
 * the "enter an amount" dialog instead of starting Drop-in).
 */
@RunWith(RobolectricTestRunner.class)
public class DepositAmountValidationTest {

    @Test
    public void emptyAndZeroAmountsAreRefused() {
        DepositFragment fragment = new DepositFragment();
        assertFalse(fragment.isValidAmount(""));
        assertFalse(fragment.isValidAmount("0"));
        assertTrue(fragment.isValidAmount("250"));
    }
}
