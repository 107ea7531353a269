/*
 * Robolectric tests that drive the card list and the payment screens against a local test server
 * over real HTTP through ApiManagerNew. Before each test Start.startServer and Start.signIn run,
 * the latter with a user name made unique by System.nanoTime, so each test begins with no saved
 * cards. Helpers open screens, read list rows, save cards through the real entry form and click
 * dialog buttons. They wait with Start.await whenever a step depends on a network reply.
 */
package com.drarovel.all_in_one.taxi.activities;

import static com.drarovel.all_in_one.taxi.activities.Start.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.common.paymentGateways.PayhereBackendActivity;
import com.drarovel.all_in_one.multiService.customization.paygate.PayGateActivity;
import com.drarovel.all_in_one.multiService.customization.paystack.PayWithPayStackActivity;
import com.drarovel.all_in_one.multiService.ui.AddMoneyToWalletActivity;
import com.drarovel.all_in_one.multiService.utils.ApiManagerNew;
import com.drarovel.all_in_one.multiService.utils.SessionManager;
import com.drarovel.all_in_one.taxi.activities.enterCardDetails.EnterCardDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardListActivityTest {
    /**
     * Begins with ApiManagerNew's base prefix, so setting api.base redirects these URLs too.
     */
    private static final String API = "https://api.example/multi-service-v1/public/api/user/";

    @Before
    public void signInAsANewUser() throws Exception {
        Start.startServer();
        Start.signIn("user" + System.nanoTime());
    }

    private static CardListActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; the wait lets its first
        // card load finish before any assertion.
        CardListActivity activity = Robolectric.buildActivity(CardListActivity.class, intent).setup().get();
        await(() -> !activity.swiperefreshLayout.isRefreshing());
        return activity;
    }

    private static List<View> rows(CardListActivity activity) {
        // The list is the placeholder's first child; only attached row views are counted.
        RecyclerView list = (RecyclerView) activity.placeholder.getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return "" + ((TextView) view.findViewById(id)).getText();
    }

    /**
     * Saves a card through the real STRIPE entry form with expiry year 2031 and CVV 123. The toast
     * count is read before the click, and BaseActivity toasts on success and failure alike, so a
     * higher count means the reply was handled either way.
     */
    private static EnterCardDetailsActivity saveCard(String number, String month) throws Exception {
        EnterCardDetailsActivity screen = Robolectric.buildActivity(EnterCardDetailsActivity.class, new Intent().putExtra("SLUG", "STRIPE")).setup().get();
        String[] values = {number, month, "2031", "123"};
        int[] fields = {R.id.card_number, R.id.exp_month, R.id.exp_year, R.id.cvv};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.save).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        return screen;
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void openingListsTheCardsOrTheServersMessage() throws Exception {
        // A launcher start with no cards shows the add button and the server's empty-list message.
        CardListActivity empty = open(Start.launcherIntent());
        assertEquals(View.VISIBLE, empty.addNew.getVisibility());
        assertEquals(View.VISIBLE, empty.tv_nocards.getVisibility());
        assertEquals("No cards saved yet", "" + empty.tv_nocards.getText());

        // Saved in this order, the Visa number then the Mastercard number, and the rows and images
        // are checked in that same order; FLAG "1" hides each row's select text.
        saveCard("4111111111111111", "7");
        saveCard("5555555555554444", "12");
        List<View> rows = rows(open(new Intent().putExtra("FLAG", "1")));
        assertEquals(2, rows.size());
        // The row shows the expiry as month/year: month "7" and year "2031" give "7/2031".
        assertEquals("7/2031", text(rows.get(0), R.id.card_hlder_name));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.select_text).getVisibility());
        int[] images = {R.drawable.ic_visa_card_vector, R.drawable.ic_master_card_vector};
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], shadowOf(((ImageView) rows.get(i).findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pullingDownReloadsAndTheBackRowCloses() throws Exception {
        CardListActivity activity = open(Start.launcherIntent());
        saveCard("4111111111111111", "7");
        // what the pull gesture ends in (Robolectric draws nothing, so its animation never ends)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swiperefreshLayout)).onRefresh();
        // The card was saved after the list opened, so a row appearing proves the refresh
        // reloaded.
        await(() -> rows(activity).size() == 1);

        activity.llBackCard.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteConfirmsWithTheNumberThenRemovesTheCardAndCloses() throws Exception {
        saveCard("4111111111111111", "7");
        CardListActivity activity = open(Start.launcherIntent());
        rows(activity).get(0).findViewById(R.id.delete_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt ends with the last four digits of 4111111111111111.
        assertEquals("Are you sure you want to delete card **** 1111", "" + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The delete goes over the network, so the screen closes only after its reply.
        await(activity::isFinishing);
        assertEquals("Card deleted", ShadowToast.getTextOfLatestToast());
        // Reopening shows the empty message, proving the server no longer holds the card.
        assertEquals("No cards saved yet", "" + open(Start.launcherIntent()).tv_nocards.getText());
    }

    @Test
    public void pickingACardHandsItBackToTheCaller() throws Exception {
        saveCard("4111111111111111", "7");
        // With the FROM_CHECKOUT category, the pick returns RESULT_OK with the payment_option
        // extra echoed and the server's numeric card id.
        CardListActivity checkout = open(new Intent().addCategory("FROM_CHECKOUT").putExtra("TOP_UP_AMOUNT", "10").putExtra("payment_option", "4"));
        rows(checkout).get(0).performClick();
        Intent result = shadowOf(checkout).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals("4", result.getStringExtra("payment_option"));
        String cardId = result.getStringExtra("card_id");
        assertTrue(cardId.matches("\\d+"));

        // Without a category the option comes back as PAYMENT_ID, and the card id must match the
        // one from the checkout pick.
        CardListActivity picker = open(new Intent().putExtra("TOP_UP_AMOUNT", "XYZ").putExtra("payment_option", "7"));
        rows(picker).get(0).performClick();
        assertEquals("7", shadowOf(picker).getResultIntent().getStringExtra("PAYMENT_ID"));
        assertEquals(cardId, shadowOf(picker).getResultIntent().getStringExtra("card_id"));
    }

    @Test
    public void walletTopUpChargesTheCardThenCreditsTheWalletUnlessTheChargeIsRefused() throws Exception {
        saveCard("4111111111111111", "7");
        // The server refuses a top-up of -5. The confirmation still appears, and the refusal's
        // reason lands in tv_nocards while the screen stays open.
        CardListActivity refused = open(new Intent().addCategory("FROM_WALLET").putExtra("TOP_UP_AMOUNT", "-5"));
        rows(refused).get(0).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits for the message text, since the refusal arrives from the network.
        await(() -> refused.tv_nocards.length() > 0);
        assertEquals("Amount must be a positive number", "" + refused.tv_nocards.getText());
        assertFalse(refused.isFinishing());

        CardListActivity wallet = open(new Intent().addCategory("FROM_WALLET").putExtra("TOP_UP_AMOUNT", "25"));
        rows(wallet).get(0).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(wallet::isFinishing);
        // The new user's balance equals this single top-up of 25.
        assertEquals("Wallet balance: 25", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the add-new chooser, checks that item 0 is Stripe, clicks the given item and returns
     * the next started activity, or null if none started.
     */
    private static Intent choose(CardListActivity activity, int option) {
        activity.addNew.performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Stripe", "" + chooser.getItems()[0]);
        chooser.clickOnItem(option);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addNewOpensTheChosenGatewaysScreen() throws Exception {
        // With a SLUG of PAYSTACK the add button skips the chooser; the PUBLICK_KEY extra is
        // forwarded as PUBLIC_KEY and TOP_UP_AMOUNT as amount.
        CardListActivity paystack = open(new Intent().putExtra("SLUG", "PAYSTACK").putExtra("PUBLICK_KEY", "pk_given").putExtra("TOP_UP_AMOUNT", "30"));
        paystack.addNew.performClick();
        Intent started = shadowOf(paystack).getNextStartedActivity();
        assertEquals(PayWithPayStackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("pk_given", started.getStringExtra("PUBLIC_KEY"));
        assertEquals("30", started.getStringExtra("amount"));

        CardListActivity activity = open(Start.launcherIntent());
        started = choose(activity, 0);
        assertEquals(EnterCardDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Item 0 opens the plain card entry form, not a gateway subclass, with its own key and
        // slug.
        assertEquals("pk_stripe", started.getStringExtra("PUBLIC_KEY"));
        assertEquals("STRIPE", started.getStringExtra("SLUG"));
        // Item 2 passes an empty key, item 3 the Paystack key, item 4 starts nothing, and item 6
        // opens the wallet top-up screen.
        assertEquals("", choose(activity, 2).getStringExtra("PUBLIC_KEY"));
        assertEquals("pk_paystack", choose(activity, 3).getStringExtra("PUBLIC_KEY"));
        assertNull(choose(activity, 4));
        assertEquals(AddMoneyToWalletActivity.class.getName(), choose(activity, 6).getComponent().getClassName());
    }

    @Test
    public void payHereGetsAnOrderAndItsSuccessReloadsTheList() throws Exception {
        CardListActivity activity = open(Start.launcherIntent());
        choose(activity, 5);
        // Item 5 first fetches an order from the server, so the PayHere screen starts only after
        // that reply.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payHere = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayhereBackendActivity.class.getName(), payHere.intent.getComponent().getClassName());
        assertEquals(200, payHere.requestCode);
        assertTrue(payHere.intent.getStringExtra("order_id").startsWith("ORDER-"));
        assertTrue(payHere.intent.getStringExtra("return_url").endsWith("/payhere/return"));

        // Saved after PayHere opened, so only a reload triggered by the SUCCESS result can make
        // the row appear.
        saveCard("4111111111111111", "7");
        shadowOf(activity).receiveResult(payHere.intent, Activity.RESULT_OK, new Intent().putExtra("KEY", "SUCCESS"));
        await(() -> rows(activity).size() == 1);
    }

    @Test
    public void payGateRedirectOpensThePageAndOnlySuccessClosesTheList() throws Exception {
        CardListActivity activity = open(new Intent().putExtra("TOP_UP_AMOUNT", "40"));
        // Feeds a REDIRECT_URL reply straight into the list's callback. webview_url holds the page
        // URL wrapped in extra escaped quotes, which the list strips before passing it on as data.
        activity.onFetchComplete("{\"result\":\"1\",\"data\":{\"webview_url\":\"\\\"http://pay.test/page\\\"\"}}", "REDIRECT_URL");
        ShadowActivity.IntentForResult payGate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayGateActivity.class.getName(), payGate.intent.getComponent().getClassName());
        assertEquals("http://pay.test/page", payGate.intent.getStringExtra("data"));
        assertEquals("40", payGate.intent.getStringExtra("TOP_UP_AMOUNT"));
        // A "fail" answer leaves the list open; only "success1" closes it.
        shadowOf(activity).receiveResult(payGate.intent, Activity.RESULT_OK, new Intent().putExtra("success", "fail"));
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(payGate.intent, Activity.RESULT_OK, new Intent().putExtra("success", "success1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardEntryShowsTheServersReasonOrSavesAndCloses() throws Exception {
        // A four-digit number is refused with the server's reason, and the form stays open.
        EnterCardDetailsActivity bad = saveCard("4111", "7");
        assertEquals("The card number must have 12 to 19 digits", ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
        assertTrue(saveCard("4111111111111111", "7").isFinishing());
        assertEquals("Card saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletTopUpScreenCreditsTheWallet() throws Exception {
        // No extras are needed; the amount comes from the text field.
        AddMoneyToWalletActivity screen = Robolectric.buildActivity(AddMoneyToWalletActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.amount)).setText("12.5");
        screen.findViewById(R.id.add).performClick();
        await(screen::isFinishing);
        assertEquals("Wallet balance: 12.5", ShadowToast.getTextOfLatestToast());
    }

    private static WebView webView(Activity screen) {
        // Both WebView screens set the WebView itself as content, so it is the content frame's
        // first child.
        return (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void payHereScreenPostsItsFormAndAnswersSuccessAtReturnUrl() throws Exception {
        Intent order = new Intent().putExtra("url", "http://pay.test/checkout").putExtra("return_url", "http://pay.test/return")
                .putExtra("cancel_url", "http://pay.test/cancel").putExtra("order_id", "ORDER-9").putExtra("first_name", "Ann Lee");
        PayhereBackendActivity screen = Robolectric.buildActivity(PayhereBackendActivity.class, order).setup().get();
        WebView page = webView(screen);
        // Robolectric records the last loadDataWithBaseURL call, so the generated form can be
        // inspected without a browser.
        String form = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains("action=\"http://pay.test/checkout\""));
        // The space passes through htmlEncode unchanged.
        assertTrue(form.contains("name=\"first_name\" value=\"Ann Lee\""));
        // Simulates the redirect to the return URL with a query string, which still matches by
        // prefix.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://pay.test/return?order_id=ORDER-9", null);
        assertEquals("SUCCESS", shadowOf(screen).getResultIntent().getStringExtra("KEY"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payGateScreenAnswersSuccess1OrFail() {
        // Each pair is a page URL and the answer PayGate must give for it: a URL containing
        // "success" answers "success1", one containing "fail" answers "fail".
        String[][] cases = {{"http://pay.test/result/success", "success1"}, {"http://pay.test/result/fail", "fail"}};
        for (String[] pageAndAnswer : cases) {
            // A fresh screen for each case, since each answer finishes the screen.
            PayGateActivity screen = Robolectric.buildActivity(PayGateActivity.class, new Intent().putExtra("data", "http://pay.test/page")).setup().get();
            WebView page = webView(screen);
            assertEquals("http://pay.test/page", shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().onPageStarted(page, pageAndAnswer[0], null);
            assertEquals(pageAndAnswer[1], shadowOf(screen).getResultIntent().getStringExtra("success"));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void apiManagerReportsRunningStateThenTheCallbackForItsResult() throws Exception {
        // A plain Activity hosts the UI-thread replies, so no BaseActivity behaviour interferes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ApiManagerNew api = new ApiManagerNew(host, new ApiManagerNew.APIFETCHER() {
            public void onAPIRunningState(int state, String apiname) {
                calls.add(state + " " + apiname);
            }

            public void onFetchComplete(Object response, String apiname) {
                calls.add("complete " + apiname);
            }

            public void onFetchResultZero(String result, String apiname) {
                calls.add("zero " + apiname + ": " + result);
            }
        });
        SessionManager session = new SessionManager(host);
        // A new user has no cards, so VIEW_CARDS comes back with a non-"1" result and its message.
        api._post("VIEW_CARDS", API + "cards", null, session);
        await(() -> calls.size() == 3);
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_option", "PAYHERE");
        api._post("PAYHERE", API + "PayHere/AddCard", params, session);
        await(() -> calls.size() == 6);
        // Each request reports 0 and then 1 before its result callback.
        assertEquals(List.of("0 VIEW_CARDS", "1 VIEW_CARDS", "zero VIEW_CARDS: No cards saved yet", "0 PAYHERE", "1 PAYHERE", "complete PAYHERE"), calls);

        String base = System.getProperty("api.base");
        int closedPort;
        // Binds a free port and closes it at once, so a connection to it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("api.base", "http://127.0.0.1:" + closedPort + "/");
        try {
            // The refused request is logged and reports only states 0 and 1, with no result
            // callback.
            api._post("DELETE_CARD", API + "card/delete", params, session);
            await(() -> calls.size() == 8);
        } finally {
            // Restores the base so later tests reach the test server again.
            System.setProperty("api.base", base);
        }
        assertEquals(List.of("0 DELETE_CARD", "1 DELETE_CARD"), calls.subList(6, calls.size()));
    }
}
