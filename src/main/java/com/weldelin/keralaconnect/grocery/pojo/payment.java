/*
 * The reply to getPaymentModeByShopId. data starts as an empty list, so a reply without that key
 * still gives a usable list.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with a shop's payment modes.
 */
public class payment extends loginPojo {
    @SerializedName("data")
    @Expose
    private List<paymentDetails> data = new ArrayList<>();

    public List<paymentDetails> getData() {
        return data;
    }
}
