/*
 * Turns a parameter map into a form body, posts it on a new thread and hands the reply back on the
 * activity's UI thread. State 0 is reported synchronously before the thread starts. The UI-thread
 * task then reports state 1 and, if the reply parsed into ModelAddMoney, exactly one result
 * callback. A failed or unparseable request ends after state 1 with no result callback.
 */
package com.drarovel.all_in_one.multiService.utils;

import android.app.Activity;

import com.drarovel.all_in_one.multiService.model.ModelAddMoney;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts to the API off the main thread and reports back on it. The URLs name
 * https://api.example/; the system property "api.base" points that prefix at another server.
 */
public class ApiManagerNew {
    private static final String BASE = "https://api.example/";
    private final Activity activity;
    private final APIFETCHER fetcher;

    public interface APIFETCHER {
        // state 0: the request started; 1: it ended
        void onAPIRunningState(int state, String apiname);

        /**
         * response is the raw body text, not the parsed model, so implementers parse it again.
         */
        void onFetchComplete(Object response, String apiname);

        void onFetchResultZero(String result, String apiname);
    }

    public ApiManagerNew(Activity activity, APIFETCHER fetcher) {
        this.activity = activity;
        this.fetcher = fetcher;
    }

    /**
     * Posts params (null: none) with the access token; result "1" goes to onFetchComplete, any
     * other to onFetchResultZero.
     */
    public void _post(String apiName, String url, HashMap<String, String> params, SessionManager sessionManager) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // No ampersand goes before the first pair, and HashMap order decides the pair
                // order. A null key or value makes URLEncoder throw, which leaves _post before any
                // callback.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        // The property is read on each call, and a malformed URL throws here, before state 0 is
        // reported.
        URL target = new URL(url.replace(BASE, System.getProperty("api.base", BASE)));
        String token = sessionManager.getAccessToken();
        fetcher.onAPIRunningState(0, apiName);
        new Thread(() -> {
            String body = null;
            ModelAddMoney model = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Without a stored token the request goes out with no Authorization header.
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                // "\\A" makes the whole body one token. HTTP error statuses make getInputStream
                // throw, and an empty body makes next() throw; both end in the catch with a null
                // model.
                body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                model = SingletonGson.getInstance().fromJson(body, ModelAddMoney.class);
            } catch (Exception e) {
                DrarovelLog.logE("ApiManagerNew", apiName + " failed: " + e);
            }
            // Copied into effectively final locals so the UI lambda can capture them.
            String response = body;
            ModelAddMoney result = model;
            activity.runOnUiThread(() -> {
                fetcher.onAPIRunningState(1, apiName);
                if (result == null) {
                    return;
                }
                if ("1".equals(result.getResult())) {
                    fetcher.onFetchComplete(response, apiName);
                } else {
                    fetcher.onFetchResultZero(result.getMessage(), apiName);
                }
            });
        }).start();
    }
}
