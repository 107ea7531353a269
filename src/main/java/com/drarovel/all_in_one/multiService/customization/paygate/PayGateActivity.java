package com.drarovel.all_in_one.multiService.customization.paygate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarovel.all_in_one.multiService.baseClass.BaseActivity;

/**
 * Shows the PayGate payment page given in "data" and answers "success" = "success1" once the
 * page reaches a success URL, or "fail" once it reaches a failure URL.
 */
public class PayGateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                String result = url.contains("success") ? "success1" : url.contains("fail") ? "fail" : null;
                if (result != null) {
                    setResult(RESULT_OK, new Intent().putExtra("success", result));
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("data"));
    }
}
