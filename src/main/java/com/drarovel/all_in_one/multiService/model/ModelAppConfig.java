/*
 * App configuration that SessionManager parses from its stored app_config JSON, listing each
 * payment option with its name, slug and parameters.
 */
package com.drarovel.all_in_one.multiService.model;

import java.util.List;

public class ModelAppConfig {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Read from the key "payment_option" because SingletonGson turns camel case into snake
         * case.
         */
        private List<PaymentOptionBean> paymentOption;

        public List<PaymentOptionBean> getPaymentOption() {
            return paymentOption;
        }
    }

    public static class PaymentOptionBean {
        private String name;
        private String slug;
        private ParamsArrBean params_arr;

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }

        public ParamsArrBean getParams_arr() {
            return params_arr;
        }
    }

    /**
     * Per-option parameters; only the public API key is read.
     */
    public static class ParamsArrBean {
        private String api_public_key;

        public String getApi_public_key() {
            return api_public_key;
        }
    }
}
