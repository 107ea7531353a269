/*
 * Reply carrying, under data, the URL of a payment page to show in a WebView.
 */
package com.drarovel.all_in_one.multiService.ui;

public class ModelRedirectResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String webview_url;

        public String getWebview_url() {
            return webview_url;
        }
    }
}
