package com.drarovel.all_in_one.multiService.customization.paystack;

import com.drarovel.all_in_one.taxi.activities.enterCardDetails.EnterCardDetailsActivity;

/**
 * Adds a Paystack card through the card entry form.
 */
public class PayWithPayStackActivity extends EnterCardDetailsActivity {
    @Override
    protected String getPaymentOption() {
        return "PAYSTACK";
    }
}
