package com.weldelin.keralaconnect.Interface;

import retrofit2.Retrofit;

/**
 * Retrofit on the shop API. Its address is the system property "keralaconnect.shopApi", on this
 * machine by default.
 */
public class ApiClientShop {
    public static Retrofit getClient() {
        return ApiClient.build(System.getProperty("keralaconnect.shopApi", "http://127.0.0.1:8080/shop/"));
    }
}
