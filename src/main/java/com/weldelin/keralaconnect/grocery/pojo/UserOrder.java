/*
 * One row of the viewPlacedOrders data as Gson fills it. Every field is a string: created_at is
 * shown unchanged, and order_id opens the details screen.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the user's placed orders.
 */
public class UserOrder {
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("shop_name")
    @Expose
    private String shopName;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public String getOrderId() {
        return orderId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
