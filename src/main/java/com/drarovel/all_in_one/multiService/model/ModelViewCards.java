package com.drarovel.all_in_one.multiService.model;

import java.util.List;

/**
 * Saved-card list reply: data holds one entry per card with its id, number, expiry month and year,
 * and card type, all as text filled in by Gson.
 */
public class ModelViewCards {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A card whose reply lacks a key gets null from that key's getter.
     */
    public static class DataBean {
        private String card_id;
        private String card_number;
        private String exp_month;
        private String exp_year;
        private String card_type;

        public String getCard_id() {
            return card_id;
        }

        public String getCard_number() {
            return card_number;
        }

        public String getExp_month() {
            return exp_month;
        }

        public String getExp_year() {
            return exp_year;
        }

        public String getCard_type() {
            return card_type;
        }
    }
}
