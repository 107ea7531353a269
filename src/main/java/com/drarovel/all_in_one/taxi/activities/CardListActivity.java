/*
 * Lists the user's saved payment cards and lets the user add, delete or pick one, depending on how
 * the screen was opened. Each resume or swipe-to-refresh posts a "VIEW_CARDS" request through
 * ApiManagerNew. Replies come back through onAPIRunningState and onFetchComplete under the same
 * api name, and each is sent on to one handler per request. Every card becomes a HolderCard row,
 * and the rows read the activity's AMOUNT, type and intent extras to decide whether a tap hands
 * the card back to the caller or charges it and then tops up the wallet. Adding a card opens a
 * gateway screen directly or through a chooser built from the session's app config.
 */
package com.drarovel.all_in_one.taxi.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.common.paymentGateways.ModelPayhereResponse;
import com.drarovel.all_in_one.common.paymentGateways.PayhereBackendActivity;
import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;
import com.drarovel.all_in_one.multiService.customization.paygate.PayGateActivity;
import com.drarovel.all_in_one.multiService.customization.paystack.PayWithPayStackActivity;
import com.drarovel.all_in_one.multiService.model.ModelAddMoney;
import com.drarovel.all_in_one.multiService.model.ModelViewCards;
import com.drarovel.all_in_one.multiService.ui.AddMoneyToWalletActivity;
import com.drarovel.all_in_one.multiService.ui.ModelRedirectResponse;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.DrarovelLog;
import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.drarovel.all_in_one.multiService.utils.SingletonGson;
import com.drarovel.all_in_one.taxi.activities.enterCardDetails.EnterCardDetailsActivity;
import com.google.android.material.snackbar.Snackbar;
import com.sam.placer.PlaceHolderView;
import com.sam.placer.annotations.Click;
import com.sam.placer.annotations.Layout;
import com.sam.placer.annotations.Resolve;

import java.util.HashMap;

/**
 * ApiManagerNew is built with this activity as its listener, so every request started here reports
 * progress and results back through the three APIFETCHER callbacks below, keyed by the api name
 * string passed to _post.
 */
public class CardListActivity extends BaseActivity implements ApiManagerNew.APIFETCHER {
    /**
     * Filled from the "SLUG" extra by string concatenation, so a missing extra becomes the text
     * "null" rather than "". Only "PAYSTACK", in any case, changes what the add-new button does.
     */
    String SLUG = "";
    SessionManager sessionManager;
    @Bind(R.id.root)
    LinearLayout root;
    @Bind(R.id.swiperefreshLayout)
    SwipeRefreshLayout swiperefreshLayout;
    @Bind(R.id.placeholder)
    PlaceHolderView placeholder;
    @Bind(R.id.ll_back_card)
    LinearLayout llBackCard;
    @Bind(R.id.add_new)
    TextView addNew;
    /**
     * Set in onCreate from the intent categories. It stays null when the intent has no categories,
     * because getCategories then returns null and the exception is swallowed.
     */
    String type;
    ApiManagerNew apiManagerNew;
    @Bind(R.id.tv_nocards)
    TextView tv_nocards;
    /**
     * Read from the "FLAG" extra; like SLUG, a missing extra becomes "null".
     */
    String FLAG = "";
    private ProgressDialog progressDialog;
    private final String TAG = "CardListActivity";
    /**
     * Drives every row's behaviour: "" means manage-only, "XYZ" means pick a card and return it,
     * and any other value is the amount charged to the tapped card and then added to the wallet.
     */
    private String AMOUNT = "";
    /**
     * Comes from the "payment_option" extra without concatenation, so it can be null. It is
     * forwarded to the PAYSTACK screen and to each HolderCard.
     */
    String payment_id = "";
    /**
     * Read from the extra spelled "PUBLICK_KEY" and forwarded under "PUBLIC_KEY" when add-new goes
     * straight to PAYSTACK.
     */
    String PUBLIC_KEY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        ButterKnife.bind(this);
        tv_nocards.setVisibility(View.GONE);
        // Non-cancelable, so the user cannot dismiss it while a wallet top-up request runs. Only
        // the ADD_MONEY_IN_WALLET running-state handler shows and hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        sessionManager = new SessionManager(this);
        // Must come after sessionManager is created, since every _post call below passes
        // sessionManager along.
        apiManagerNew = new ApiManagerNew(this, this);

        // If the intent carries no extras bundle, getExtras() returns null and the first line
        // throws. All four fields then keep their "" defaults, because the remaining assignments
        // are skipped.
        try {
            // A missing TOP_UP_AMOUNT leaves AMOUNT "", which holders treat as list-management mode.
            AMOUNT = "" + getIntent().getExtras().getString("TOP_UP_AMOUNT", "");
            FLAG = "" + getIntent().getStringExtra("FLAG");
            SLUG = "" + getIntent().getStringExtra("SLUG");
            PUBLIC_KEY = "" + getIntent().getStringExtra("PUBLICK_KEY");
        } catch (Exception ignored) {
        }

        try {
            // FROM_CHECKOUT is tested first, so an intent with both categories counts as checkout.
            // An intent with other categories gets "MANAGE_CARD".
            type = getIntent().getCategories().contains("FROM_CHECKOUT") ? "FROM_CHECKOUT" : getIntent().getCategories().contains("FROM_WALLET") ? "FROM_WALLET" : "MANAGE_CARD";
        } catch (Exception ignored) {
        }
        try {
            // Null when the extra is absent. HolderCard and the PAYSTACK screen receive whatever
            // is stored here.
            payment_id = getIntent().getStringExtra("payment_option");
        } catch (Exception ignored) {
        }
        if (FLAG.equalsIgnoreCase("1")) {
            addNew.setVisibility(View.VISIBLE);
        } else {
            addNew.setVisibility(View.VISIBLE);
        }

        llBackCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A pull re-posts VIEW_CARDS. The spinner the gesture started is cleared by
        // onAPIRunningStateViewCards when the request finishes.
        swiperefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    callAPI();
                } catch (Exception e) {
                    DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
                }
            }
        });


        // With SLUG equal to PAYSTACK the gateway screen opens immediately; any other slug,
        // including the "null" text from a missing extra, shows the chooser.
        addNew.setOnClickListener(v -> {

            // PAYSTACK skips the chooser and uses the key passed in the PUBLICK_KEY extra, not the
            // one in the app config.
            if (SLUG.equalsIgnoreCase("PAYSTACK")) {

                Intent intent = new Intent(CardListActivity.this, PayWithPayStackActivity.class);
                intent.putExtra("PUBLIC_KEY", "" + PUBLIC_KEY);
                intent.putExtra("payment_id", payment_id);
                intent.putExtra("amount", "" + AMOUNT);
                startActivity(intent);

            } else {


                onSelectMethodPaymentMethod();

            }
        });
    }


    /**
     * Builds a single-choice list from the app config's payment options in their stored order. The
     * click index `which` is used to read the same list again, so names and slugs stay paired only
     * while that list is unchanged between showing the dialog and the tap.
     */
    public void onSelectMethodPaymentMethod() {
        AlertDialog.Builder alertCaller = new AlertDialog.Builder(CardListActivity.this);
        alertCaller.setTitle(R.string.payment);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(CardListActivity.this, android.R.layout.select_dialog_singlechoice);
        for (int j = 0; j < sessionManager.getAppConfig().getData().getPaymentOption().size(); j++) {
            arrayAdapter.add("" + sessionManager.getAppConfig().getData().getPaymentOption().get(j).getName());
        }

        alertCaller.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertCaller.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Log.e("DPO", "" + sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug());
                    // "CONEKTA" and "STRIPE" are matched case-sensitively, unlike the other slugs
                    // below. Both open card entry with the option's configured public key.
                    if (sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equals("CONEKTA") || sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equals("STRIPE")) {

                        Intent intent = new Intent(CardListActivity.this, EnterCardDetailsActivity.class);
                        intent.putExtra("PUBLIC_KEY", sessionManager.getAppConfig().getData().getPaymentOption().get(which).getParams_arr().getApi_public_key());
                        intent.putExtra("SLUG", "" + sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug());
                        startActivity(intent);

                    } else if (sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equalsIgnoreCase("PayGate")) {
                        // PayGate opens the same card entry screen but with an empty public key;
                        // the slug tells that screen which gateway it serves.
                        Intent intent = new Intent(CardListActivity.this, EnterCardDetailsActivity.class);
                        intent.putExtra("PUBLIC_KEY", "");
                        intent.putExtra("SLUG", "" + sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug());
                        startActivity(intent);
                    } else if (sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equalsIgnoreCase("PAYSTACK")) {

                        // Uses the public key from the chosen app-config option, whereas the
                        // direct add-new path uses the key from the intent extra.
                        Intent intent = new Intent(CardListActivity.this, PayWithPayStackActivity.class);
                        intent.putExtra("PUBLIC_KEY", sessionManager.getAppConfig().getData().getPaymentOption().get(which).getParams_arr().getApi_public_key());
                        intent.putExtra("payment_id", payment_id);
                        intent.putExtra("amount", "" + AMOUNT);
                        startActivity(intent);

                    } else if (sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equalsIgnoreCase("TELR")) {
                        // TELR has no card flow here
                    }

                    else if (sessionManager.getAppConfig().getData().getPaymentOption().get(which).getSlug().equalsIgnoreCase("PAYHERE")) {

                        // No card screen opens here. The server reply arrives as "PAYHERE" in
                        // onFetchComplete, and onFetchCompletePAYHERE starts the PayHere screen
                        // for result with request code 200.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("type", "1");
                        headers.put("payment_option", "PAYHERE");
                        try {
                            apiManagerNew._post("PAYHERE", "https://api.example/multi-service-v1/public/api/user/PayHere/AddCard", headers, sessionManager);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every slug not matched above falls through to the wallet top-up screen,
                        // started without extras.
                        Intent intent = new Intent(CardListActivity.this, AddMoneyToWalletActivity.class);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
                }

                dialog.dismiss();
            }
        });
        alertCaller.show();
    }


    /**
     * The list is cleared as soon as the request is sent, before any reply. The rows are rebuilt
     * only in onFetchCompleteViewCards. Exceptions from _post propagate to the caller, which logs
     * them.
     */
    private void callAPI() throws Exception {
        apiManagerNew._post("VIEW_CARDS", "https://api.example/multi-service-v1/public/api/user/cards", null, sessionManager);
        placeholder.removeAllViews();
    }


    /**
     * State 0 means a request started; any other value means it finished. Names without a case,
     * such as "PAYHERE", show no progress at all.
     */
    @Override
    public void onAPIRunningState(int state, String apiname) {

        switch (apiname) {
            case "ADD_MONEY_IN_WALLET":
                onAPIRunningStateAddMoneyInWallet(state);
                break;
            case "VIEW_CARDS":
                onAPIRunningStateViewCards(state);
                break;
            case "MAKE_PAYMENT_WITH_CARD":
                onAPIRunningStateMakePaymentWithCard(state);
                break;
            case "DELETE_CARD":
                onAPIRunningStateDeleteCard(state);
                break;
            case "REDIRECT_URL":
                onAPIRunningStateREDIRECTURL(state);
        }
    }

    /**
     * Any exception in a handler, such as a JSON parse failure or a null field, is logged and
     * swallowed. The screen then stays as it was; for example, a bad top-up reply leaves the
     * activity open instead of finishing it.
     */
    @Override
    public void onFetchComplete(Object response, String apiname) {
        try {
            switch (apiname) {
                case "ADD_MONEY_IN_WALLET":
                    onFetchCompleteAddMoneyInWallet(response);
                    break;
                case "VIEW_CARDS":
                    onFetchCompleteViewCards(response);
                    break;
                case "MAKE_PAYMENT_WITH_CARD":
                    onFetchCompleteMakePaymentWithCard(response);
                    break;
                case "DELETE_CARD":
                    onFetchCompleteDeleteCard(response);
                    break;
                case "PAYHERE":
                    onFetchCompletePAYHERE(response);
                    break;
                case "REDIRECT_URL":
                    onFetchCompleteRedirectUrl(response);
                    break;
            }
        } catch (Exception e) {
            DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
        }
    }

    /**
     * Whatever apiname carries the zero result, the message is shown in the no-cards label.
     * Because callAPI has already cleared the rows, a VIEW_CARDS zero result leaves only that
     * label visible.
     */
    @Override
    public void onFetchResultZero(String result, String apiname) {

        onFetchResultZeroViewCards(result);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        try {

            // Request 100 comes from the PayGate web screen started in onFetchCompleteRedirectUrl.
            // "success1" closes this screen, "fail" only shows a toast, and any other value does
            // nothing. A null data intent throws and is ignored.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("success");
                    if (result.equals("success1")) {
                        Toast.makeText(CardListActivity.this, "Payment success", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (result.equals("fail")) {
                        Toast.makeText(CardListActivity.this, "Payment failed", Toast.LENGTH_SHORT).show();
                    }


                }
            }

            else if (requestCode == 200) {
                // Request 200 is the PayHere add-card screen. Only a "KEY" extra equal to
                // "SUCCESS" reloads the list; onResume also reloads it.
                if (resultCode == RESULT_OK) {
                    if(data.getStringExtra("KEY").equals("SUCCESS")){
                        callAPI();
                    }
                }
            }

        } catch (Exception ignored) {

        }

    }
    /**
     * Runs after onCreate and whenever the user returns from an add-card or payment screen, so the
     * list is loaded the first time and refreshed each time without a manual pull.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            callAPI();
        } catch (Exception e) {
            DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
        }
    }


    /**
     * A non-static inner class, so each row reads the activity's current AMOUNT, type, intent,
     * session and ApiManagerNew. Changing those fields changes how rows already shown behave.
     */
    @Layout(R.layout.holder_card_item)
    @SuppressLint("NonConstantResourceId")
    class HolderCard {
        @com.sam.placer.annotations.View(R.id.card_image)
        ImageView cardImage;
        @com.sam.placer.annotations.View(R.id.card_hlder_name)
        TextView cardExpiry;
        @com.sam.placer.annotations.View(R.id.card_number)
        TextView cardNumber;
        @com.sam.placer.annotations.View(R.id.delete_btn)
        ImageView deleteBtn;
        @com.sam.placer.annotations.View(R.id.root)
        LinearLayout root;
        @com.sam.placer.annotations.View(R.id.select_text)
        TextView select_text;
        String payment_id = "";
        private ModelViewCards.DataBean mData;

        public HolderCard(String payment_id, ModelViewCards.DataBean mData) {
            this.mData = mData;
            this.payment_id = payment_id;
        }

        /**
         * PlaceHolderView calls this when the row is bound. The "select" hint appears only when
         * AMOUNT is non-empty, while the delete button is visible in both modes. Card types other
         * than exact "MASTER" or "VISA" keep the image set in the layout.
         */
        @Resolve
        @SuppressLint("SetTextI18n")
        private void setdata() {
            // The card_hlder_name view shows the expiry: month 7 and year 2027 give "7/2027".
            cardExpiry.setText("" + mData.getExp_month() + "/" + mData.getExp_year());
            if (AMOUNT.equals("")) {
                select_text.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                select_text.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
            }
            if (mData.getCard_type().equals("MASTER")) {
                cardImage.setImageResource(R.drawable.ic_master_card_vector);
            }
            if (mData.getCard_type().equals("VISA")) {
                cardImage.setImageResource(R.drawable.ic_visa_card_vector);
            }
        }

        @Click(R.id.root)
        private void onRootClick() {
            // Manage-only mode, where AMOUNT is "": tapping a card does nothing, and only delete
            // is possible.
            if (AMOUNT.equals("")) {
                return;
            }

            // "XYZ" amount: only hand the chosen card back to the caller
            if (AMOUNT.equals("XYZ")) {
                // Returns the chosen card without charging it. "" + turns a missing payment_option
                // or payment_option_name extra into the text "null" in the result.
                Intent data = new Intent();
                data.putExtra("PAYMENT_ID", "" + getIntent().getStringExtra("payment_option"));
                data.putExtra("payment_option_name", "" + getIntent().getStringExtra("payment_option_name"));
                data.putExtra("card_id", "" + mData.getCard_id());
                setResult(RESULT_OK, data);
                finish();

            } else {
                try {
                    // Checkout also returns only the card, with no charge. Payment option fields
                    // are copied only when "payment_option" exists, so a caller must allow them to
                    // be absent.
                    if (type.equals("FROM_CHECKOUT")) {
                        Intent data = new Intent();
                        if (getIntent().getStringExtra("payment_option") != null) {
                            data.putExtra("payment_option", getIntent().getStringExtra("payment_option"));
                            data.putExtra("payment_option_name", getIntent().getStringExtra("payment_option_name"));
                        }

                        data.putExtra("card_id", "" + mData.getCard_id());
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        try {
                            DrarovelLog.logI(TAG, "Now GPS Status = false, Now Showing Dialog");
                            // Wallet and manage types with a real amount ask for confirmation
                            // first. OK posts MAKE_PAYMENT_WITH_CARD with the card id, AMOUNT and
                            // the session currency, for example card 12, amount "50" and the
                            // stored currency.
                            androidx.appcompat.app.AlertDialog.Builder alertdialog = new androidx.appcompat.app.AlertDialog.Builder(CardListActivity.this);
                            alertdialog.setTitle(R.string.are_you_sure);
                            alertdialog
                                    .setMessage(R.string.click_ok_to_redeem_card)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        HashMap<String, String> params = new HashMap<>();
                                                        params.put("card_id", "" + mData.getCard_id());
                                                        params.put("amount", "" + AMOUNT);
                                                        params.put("currency", "" + sessionManager.getUserDetails().get("currency"));
                                                        apiManagerNew._post(
                                                                "MAKE_PAYMENT_WITH_CARD",
                                                                "https://api.example/multi-service-v1/public/api/user/card/make-payment",
                                                                params,
                                                                sessionManager);
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                        DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }

                                    ).setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                            alertdialog.create().show();
                        } catch (Exception e) {
                            Snackbar.make(root, "" + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Reached mainly when type is null, since the intent had no categories and
                    // type.equals throws. The user then gets the same charge confirmation as the
                    // wallet path.
                    try {
                        DrarovelLog.logI(TAG, "Now GPS Status = false, Now Showing Dialog");
                        androidx.appcompat.app.AlertDialog.Builder alertdialog = new androidx.appcompat.app.AlertDialog.Builder(CardListActivity.this);
                        alertdialog.setTitle(R.string.are_you_sure);
                        alertdialog
                                .setMessage(R.string.click_ok_to_redeem_card)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("card_id", "" + mData.getCard_id());
                                                    params.put("amount", "" + AMOUNT);
                                                    params.put("currency", "" + sessionManager.getUserDetails().get("currency"));
                                                    apiManagerNew._post(
                                                            "MAKE_PAYMENT_WITH_CARD",
                                                            "https://api.example/multi-service-v1/public/api/user/card/make-payment",
                                                            params,
                                                            sessionManager);
                                                    dialog.dismiss();
                                                } catch (Exception e) {
                                                    DrarovelLog.logE(TAG, "Exception caught while calling API " + e.getMessage());
                                                }
                                                dialog.dismiss();
                                            }
                                        }

                                ).setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                        alertdialog.create().show();
                    } catch (Exception e2) {
                        Snackbar.make(root, "" + e2.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * The dialog is not cancelable, so the user must choose a button. OK posts DELETE_CARD,
         * and its reply closes this screen instead of reloading the list.
         */
        @Click(R.id.delete_btn)
        private void onDeleteClick() {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(CardListActivity.this);
            builder.setTitle(R.string.delete_card);
            builder.setMessage(getString(R.string.are_you_sure_you_want_to_delete_card_) + " " + mData.getCard_number());

            builder.setCancelable(false);

            builder.setNegativeButton(
                    R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HashMap<String, String> allparams = new HashMap<>();
                            allparams.put("card_id", "" + mData.getCard_id());
                            try {
                                apiManagerNew._post("DELETE_CARD", "https://api.example/multi-service-v1/public/api/user/card/delete", allparams, sessionManager);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
        }
    }

    /**
     * The blocking progress dialog is used only for the wallet credit step. isShowing guards
     * against dismissing a dialog that was never shown.
     */
    private void onAPIRunningStateAddMoneyInWallet(int state) {
        if (state == 0) {
            progressDialog.show();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * VIEW_CARDS, MAKE_PAYMENT_WITH_CARD, DELETE_CARD and REDIRECT_URL share the one swipe
     * spinner. If two overlap, the first to finish hides it while the other is still running.
     */
    private void onAPIRunningStateViewCards(int state) {
        if (state == 0) {
            swiperefreshLayout.setRefreshing(true);
        } else {
            swiperefreshLayout.setRefreshing(false);
        }
    }

    private void onAPIRunningStateMakePaymentWithCard(int state) {
        if (state == 0) {
            swiperefreshLayout.setRefreshing(true);
        } else {
            swiperefreshLayout.setRefreshing(false);
        }
    }

    private void onAPIRunningStateDeleteCard(int state) {
        if (state == 0) {
            swiperefreshLayout.setRefreshing(true);
        } else {
            swiperefreshLayout.setRefreshing(false);
        }
    }

    private void onAPIRunningStateREDIRECTURL(int state) {
        if (state == 0) {
            swiperefreshLayout.setRefreshing(true);
        } else {
            swiperefreshLayout.setRefreshing(false);
        }
    }

    private void onFetchCompleteAddMoneyInWallet(Object response) {
        ModelAddMoney model = SingletonGson.getInstance().fromJson("" + response, ModelAddMoney.class);
        Toast.makeText(CardListActivity.this, "" + model.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Clears old rows and the empty label, then adds one HolderCard per card in server order. An
     * empty data array leaves the list blank with no message; the label appears only through
     * onFetchResultZero.
     */
    private void onFetchCompleteViewCards(Object response) {
        placeholder.getViewAdapter().notifyDataSetChanged();
        placeholder.removeAllViews();
        placeholder.setVisibility(View.VISIBLE);
        tv_nocards.setVisibility(View.GONE);
        ModelViewCards model = SingletonGson.getInstance().fromJson("" + response, ModelViewCards.class);
        for (int i = 0; i < model.getData().size(); i++) {
            placeholder.addView(new HolderCard(payment_id, model.getData().get(i)));
        }
    }

    /**
     * A result of "1" chains a second request that credits the same AMOUNT to the wallet. For
     * example, "50" is charged to the card and then "50" is posted to addMoney, whose reply shows
     * a toast and finishes. Any other result only shows the server message.
     */
    private void onFetchCompleteMakePaymentWithCard(Object response) throws Exception {
        ModelAddMoney model = SingletonGson.getInstance().fromJson("" + response, ModelAddMoney.class);
        if (model.getResult().equals("1")) {
            Toast.makeText(CardListActivity.this, "" + model.getMessage(), Toast.LENGTH_SHORT).show();
            HashMap<String, String> param = new HashMap<>();
            param.put("amount", "" + AMOUNT);
            apiManagerNew._post(
                    "ADD_MONEY_IN_WALLET",
                    "https://api.example/multi-service-v1/public/api/user/wallet/addMoney",
                    param,
                    sessionManager);
        } else {
            Toast.makeText(CardListActivity.this, "" + model.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void onFetchCompleteDeleteCard(Object response) {
        // Shows the server message and closes the screen whether or not the delete succeeded.
        Toast.makeText(this, "" + SingletonGson.getInstance().fromJson("" + response, ModelAddMoney.class).getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void onFetchCompleteRedirectUrl(Object response) {
        ModelRedirectResponse model = SingletonGson.getInstance().fromJson("" + response, ModelRedirectResponse.class);
        Intent intent = new Intent(CardListActivity.this, PayGateActivity.class);
        // Double quotes are stripped from the webview URL before it is passed on; a value wrapped
        // in quotes arrives bare. The web screen reports back under request code 100.
        intent.putExtra("data", "" + model.getData().getWebview_url().replace("\"", ""));
        intent.putExtra("TOP_UP_AMOUNT", "" + AMOUNT);
        startActivityForResult(intent, 100);


    }


    /**
     * Copies each PayHere field as text, so a null field arrives as "null". The amount comes from
     * this screen's AMOUNT, not from the reply, and the result returns under request code 200.
     */
    private void onFetchCompletePAYHERE(Object response) {
        ModelPayhereResponse modelPayhereResponse = SingletonGson.getInstance().fromJson("" + response, ModelPayhereResponse.class);
        Intent intent = new Intent(CardListActivity.this, PayhereBackendActivity.class);
        intent.putExtra("merchant_id", "" + modelPayhereResponse.getData().getMerchant_id());
        intent.putExtra("url", "" + modelPayhereResponse.getData().getUrl());
        intent.putExtra("notify_url", "" + modelPayhereResponse.getData().getNotify_url());
        intent.putExtra("return_url", "" + modelPayhereResponse.getData().getReturn_url());
        intent.putExtra("cancel_url", "" + modelPayhereResponse.getData().getCancel_url());
        intent.putExtra("order_id", "" + modelPayhereResponse.getData().getOrder_id());
        intent.putExtra("items", "" + modelPayhereResponse.getData().getItems());
        intent.putExtra("currency", "" + modelPayhereResponse.getData().getCurrency());
        intent.putExtra("first_name", "" + modelPayhereResponse.getData().getFirst_name());
        intent.putExtra("last_name", "" + modelPayhereResponse.getData().getLast_name());
        intent.putExtra("email", "" + modelPayhereResponse.getData().getEmail());
        intent.putExtra("phone", "" + modelPayhereResponse.getData().getPhone());
        intent.putExtra("address", "" + modelPayhereResponse.getData().getAddress());
        intent.putExtra("city", "" + modelPayhereResponse.getData().getCity());
        intent.putExtra("country", "" + modelPayhereResponse.getData().getCountry());
        intent.putExtra("amount", "" + AMOUNT);
        startActivityForResult(intent, 200);
    }


    /**
     * The server's message text is shown as-is, and any rows already cleared stay empty.
     */
    private void onFetchResultZeroViewCards(String result) {
        tv_nocards.setVisibility(View.VISIBLE);
        tv_nocards.setText("" + result);
    }


}
