package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with one page of nearby stores.
 */
public class Grocery extends loginPojo {
    /**
     * Gson fills an ArrayList, so the screens can append later pages to it.
     */
    @SerializedName("data")
    @Expose
    private List<Shop> data = new ArrayList<>();

    public List<Shop> getData() {
        return data;
    }
}
