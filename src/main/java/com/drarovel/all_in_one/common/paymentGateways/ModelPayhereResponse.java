/*
 * Gson-filled holder for a PayHere checkout order kept under a data key. Nothing in the app's own
 * code sets these fields, so a key the reply lacks leaves its getter returning null. Apart from
 * url, every DataBean field has the same name as an entry in PayhereBackendActivity's FORM_FIELDS,
 * and url matches the extra that activity posts its form to; amount is in FORM_FIELDS but not
 * here.
 */
package com.drarovel.all_in_one.common.paymentGateways;

public class ModelPayhereResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The names are already snake case, so SingletonGson's underscore naming policy maps each one
     * to an identical JSON key.
     */
    public static class DataBean {
        private String merchant_id;
        private String url;
        private String notify_url;
        private String return_url;
        private String cancel_url;
        private String order_id;
        private String items;
        private String currency;
        private String first_name;
        private String last_name;
        private String email;
        private String phone;
        private String address;
        private String city;
        private String country;

        public String getMerchant_id() {
            return merchant_id;
        }

        public String getUrl() {
            return url;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getReturn_url() {
            return return_url;
        }

        public String getCancel_url() {
            return cancel_url;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getItems() {
            return items;
        }

        public String getCurrency() {
            return currency;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }
    }
}
