/*
 * Posts the four typed card fields plus a payment option to the card save endpoint. The inherited
 * BaseActivity callbacks decide the outcome: on result "1" they toast the message and close the
 * screen. Otherwise they toast the server's reason, such as a too-short number, and leave the form
 * open for another try.
 */
package com.drarovel.all_in_one.taxi.activities.enterCardDetails;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.DrarovelLog;
import com.drarovel.all_in_one.multiService.utils.SessionManager;

import java.util.HashMap;

/**
 * Saves a new card for the payment option given in SLUG. Closing it lets the card list reload.
 */
public class EnterCardDetailsActivity extends BaseActivity {
    /**
     * ButterKnife fills these after binding, and it needs them non-private.
     */
    @Bind(R.id.card_number)
    EditText cardNumber;
    @Bind(R.id.exp_month)
    EditText expMonth;
    @Bind(R.id.exp_year)
    EditText expYear;
    @Bind(R.id.cvv)
    EditText cvv;
    private SessionManager sessionManager;
    private ApiManagerNew apiManagerNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_card_details);
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        apiManagerNew = new ApiManagerNew(this, this);
    }

    /**
     * Subclasses override this to fix the option regardless of extras; the Paystack screen, for
     * one, returns "PAYSTACK".
     */
    protected String getPaymentOption() {
        return "" + getIntent().getStringExtra("SLUG");
    }

    @OnClick(R.id.save)
    void onSaveClick() {
        HashMap<String, String> params = new HashMap<>();
        // Sent as typed, without local checks; e.g. "4111" is rejected by the server.
        params.put("card_number", cardNumber.getText().toString());
        params.put("exp_month", expMonth.getText().toString());
        params.put("exp_year", expYear.getText().toString());
        params.put("cvv", cvv.getText().toString());
        params.put("payment_option", getPaymentOption());
        try {
            apiManagerNew._post("SAVE_CARD", "https://api.example/multi-service-v1/public/api/user/card/save", params, sessionManager);
        } catch (Exception e) {
            // Only request-building errors land here, and the screen then shows no toast.
            DrarovelLog.logE("EnterCardDetails", "Exception caught while calling API " + e.getMessage());
        }
    }
}
