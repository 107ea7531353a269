package com.drarovel.all_in_one.taxi.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;

import com.drarovel.all_in_one.R;
import com.drarovel.all_in_one.multiService.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: does the host's part (the API stand-in, the session that the sign-in and start-up
 * screens would store) and opens CardListActivity as the launcher does. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Seven payment options, of which only Stripe, Conekta and Paystack carry a params_arr with an
     * api_public_key; signIn stores the string as it stands under KEY_APP_CONFIG.
     */
    static final String APP_CONFIG = "{\"data\":{\"payment_option\":["
            + "{\"name\":\"Stripe\",\"slug\":\"STRIPE\",\"params_arr\":{\"api_public_key\":\"pk_stripe\"}},"
            + "{\"name\":\"Conekta\",\"slug\":\"CONEKTA\",\"params_arr\":{\"api_public_key\":\"key_conekta\"}},"
            + "{\"name\":\"PayGate\",\"slug\":\"PayGate\"},"
            + "{\"name\":\"Paystack\",\"slug\":\"PAYSTACK\",\"params_arr\":{\"api_public_key\":\"pk_paystack\"}},"
            + "{\"name\":\"Telr\",\"slug\":\"TELR\"},"
            + "{\"name\":\"PayHere\",\"slug\":\"PAYHERE\"},"
            + "{\"name\":\"Cash\",\"slug\":\"CASH\"}]}}";

    /**
     * Points api.base at a new API stand-in on a free port, unless it names a server already.
     */
    static void startServer() throws Exception {
        if (System.getProperty("api.base") == null) {
            // Port 0 lets the system pick a free loopback port, and getPort() reads the one
            // actually bound; the property lasts for the whole JVM, so a later call reuses this
            // first server.
            System.setProperty("api.base", "http://127.0.0.1:" + ApiServer.start(0).getAddress().getPort() + "/");
        }
    }

    static void signIn(String token) {
        // Mode 0 is MODE_PRIVATE, and commit() writes synchronously, so the values are stored
        // before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREF_NAME, 0).edit()
                .putString(SessionManager.KEY_ACCESS_TOKEN, token)
                .putString("currency", "USD")
                .putString(SessionManager.KEY_APP_CONFIG, APP_CONFIG)
                .commit();
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Runs the main thread until done holds (requests answer on a worker thread); fails after 5 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of real time so the worker thread can answer, then advances the
        // paused main looper 10 ms so posted replies run; 500 rounds give the 5 s limit, and a
        // condition that already holds skips the loop.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void start() throws Exception {
        startServer();
        signIn(System.getProperty("token", "example-user"));
        CardListActivity activity = Robolectric.buildActivity(CardListActivity.class, launcherIntent()).setup().get();
        await(() -> !activity.swiperefreshLayout.isRefreshing());
        System.out.println("API: " + System.getProperty("api.base"));
        if (activity.tv_nocards.getVisibility() == View.VISIBLE) {
            System.out.println("No cards: " + activity.tv_nocards.getText());
        }
        // The list is the placeholder's first child because PlaceHolderView here is a FrameLayout
        // holding one RecyclerView.
        RecyclerView list = (RecyclerView) activity.placeholder.getChildAt(0);
        // getChildCount counts only the rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int image = shadowOf(((ImageView) row.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId();
            System.out.println("Card expiring " + ((TextView) row.findViewById(R.id.card_hlder_name)).getText()
                    + ", image " + activity.getResources().getResourceEntryName(image));
        }
    }
}
