/*
 * The reply to getOrderPlacedByOrderid. The list starts empty, so a reply without an order_details
 * key gives an empty list rather than null.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the details of one order.
 */
public class OrderdItems extends loginPojo {
    @SerializedName("order_details")
    @Expose
    private List<OrderDetail> orderDetails = new ArrayList<>();

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }
}
