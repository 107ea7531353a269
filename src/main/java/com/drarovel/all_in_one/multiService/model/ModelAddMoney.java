/*
 * Reply envelope that ApiManagerNew parses every response into; result "1" means success.
 */
package com.drarovel.all_in_one.multiService.model;

public class ModelAddMoney {
    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
