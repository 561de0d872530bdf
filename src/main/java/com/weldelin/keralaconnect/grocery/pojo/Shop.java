/*
 * Gson maps the id, shop_name and address keys onto these fields. The id is the only argument that
 * the shop forms and the payment screen receive.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One store of the nearby-stores list.
 */
public class Shop {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("shop_name")
    @Expose
    private String shopName;
    @SerializedName("address")
    @Expose
    private String address;

    public String getId() {
        return id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getAddress() {
        return address;
    }
}
