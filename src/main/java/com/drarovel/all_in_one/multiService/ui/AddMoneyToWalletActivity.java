/*
 * Posts the typed amount to the wallet addMoney endpoint. The inherited BaseActivity callbacks
 * then handle the reply: on result "1" they toast the server's message and close the screen,
 * otherwise they toast the reason and leave it open.
 */
package com.drarovel.all_in_one.multiService.ui;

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
 * Tops up the wallet with the amount entered.
 */
public class AddMoneyToWalletActivity extends BaseActivity {
    @Bind(R.id.amount)
    EditText amount;
    private SessionManager sessionManager;
    private ApiManagerNew apiManagerNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_to_wallet);
        // Must follow setContentView, since binding looks up R.id.amount in the inflated layout.
        ButterKnife.bind(this);
        sessionManager = new SessionManager(this);
        // The activity is both the thread host that replies return to and the listener whose
        // BaseActivity callbacks handle them.
        apiManagerNew = new ApiManagerNew(this, this);
    }

    @OnClick(R.id.add)
    void onAddClick() {
        HashMap<String, String> param = new HashMap<>();
        // Sent as typed with no local check, e.g. "12.5"; the server decides whether it is valid.
        param.put("amount", amount.getText().toString());
        try {
            apiManagerNew._post("ADD_MONEY_IN_WALLET", "https://api.example/multi-service-v1/public/api/user/wallet/addMoney", param, sessionManager);
        } catch (Exception e) {
            // Only errors raised while _post builds the request reach here; network failures are
            // logged on its worker thread instead.
            DrarovelLog.logE("AddMoneyToWallet", "Exception caught while calling API " + e.getMessage());
        }
    }
}
