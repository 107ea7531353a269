/*
 * Builds an HTML form of hidden inputs from the intent extras, loads it into a full-screen WebView
 * whose script submits it at once, and watches every page start so it can end the screen with a
 * result. The WebViewClient is installed before the form loads, so every redirect that follows the
 * submit is seen.
 */
package com.drarovel.all_in_one.common.paymentGateways;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * Posts the PayHere checkout form that its extras give to "url". Reaching return_url answers
 * KEY "SUCCESS", reaching cancel_url answers KEY "CANCEL".
 */
public class PayhereBackendActivity extends BaseActivity {
    /**
     * Each name is both the extra that is read and the posted input name, and inputs are written
     * in this order.
     */
    private static final String[] FORM_FIELDS = {"merchant_id", "return_url", "cancel_url", "notify_url", "order_id", "items",
            "currency", "amount", "first_name", "last_name", "email", "phone", "address", "city", "country"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Needed for the inline submit script added below; without it the hidden form would load
        // and never post.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String key = url.startsWith("" + getIntent().getStringExtra("return_url")) ? "SUCCESS"
                        : url.startsWith("" + getIntent().getStringExtra("cancel_url")) ? "CANCEL" : null;
                if (key != null) {
                    setResult(RESULT_OK, new Intent().putExtra("KEY", key));
                    finish();
                }
            }
        });
        setContentView(webView);
        // an HTML form that submits itself posts the fields to url
        String url = getIntent().getStringExtra("url");
        // Encoded so quotes or ampersands in the URL stay inside the action attribute.
        StringBuilder form = new StringBuilder("<form id=\"checkout\" method=\"post\" action=\"" + TextUtils.htmlEncode(url) + "\">");
        for (String field : FORM_FIELDS) {
            form.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
                    .append(TextUtils.htmlEncode("" + getIntent().getStringExtra(field))).append("\">");
        }
        form.append("</form><script>document.getElementById('checkout').submit()</script>");
        webView.loadDataWithBaseURL(url, form.toString(), "text/html", "UTF-8", null);
    }
}
