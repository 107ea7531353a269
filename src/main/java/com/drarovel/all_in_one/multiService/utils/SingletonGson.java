package com.drarovel.all_in_one.multiService.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One Gson for the app. JSON keys are snake case: paymentOption reads "payment_option".
 */
public class SingletonGson {
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public static Gson getInstance() {
        return GSON;
    }
}
