package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with one page of the user's placed orders.
 */
public class UserOrderdItems extends loginPojo {
    /**
     * Gson fills an ArrayList, so the screens can append later pages to it.
     */
    @SerializedName("data")
    @Expose
    private List<UserOrder> data = new ArrayList<>();

    public List<UserOrder> getData() {
        return data;
    }
}
