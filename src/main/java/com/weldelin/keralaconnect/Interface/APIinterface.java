/*
 * Declares the Retrofit calls. Each form-encoded call posts its String arguments as named form
 * fields and returns a Call that the caller runs or enqueues, with Gson mapping the reply onto the
 * given class. Every reply class extends loginPojo, so each carries status and message.
 */
package com.weldelin.keralaconnect.Interface;

import com.weldelin.keralaconnect.grocery.pojo.Grocery;
import com.weldelin.keralaconnect.grocery.pojo.OrderdItems;
import com.weldelin.keralaconnect.grocery.pojo.UserOrderdItems;
import com.weldelin.keralaconnect.grocery.pojo.loginPojo;
import com.weldelin.keralaconnect.grocery.pojo.payment;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the user API (ApiClient) and of the shop API (ApiClientShop).
 */
public interface APIinterface {

    @FormUrlEncoded
    @POST("changePassword")
    Call<loginPojo> changePassword(@Field("user_id") String userId, @Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * Two overloads share this endpoint. This one locates by pincode and the next by latitude and
     * longitude; Retrofit picks one by the Java arguments, and the server sees only which fields
     * are present.
     */
    @FormUrlEncoded
    @POST("getNearbyStores")
    Call<Grocery> getNearbyStores(@Field("user_id") String userId, @Field("pincode") String pincode, @Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("getNearbyStores")
    Call<Grocery> getNearbyStores(@Field("user_id") String userId, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("page") String page, @Field("limit") String limit);

    /**
     * page and limit select one page of orders; the reply's data list holds that page's rows.
     */
    @FormUrlEncoded
    @POST("viewPlacedOrders")
    Call<UserOrderdItems> viewPlacedOrders(@Field("user_id") String userId, @Field("page") String page, @Field("limit") String limit, @Field("date") String date, @Field("type") String type);

    @FormUrlEncoded
    @POST("getOrderPlacedByOrderid")
    Call<OrderdItems> getOrderPlacedByOrderid(@Field("order_id") String orderId);

    @FormUrlEncoded
    @POST("getPaymentModeByShopId")
    Call<payment> getPaymentModeByShopId(@Field("shop_id") String shopId);

    /**
     * Takes a ready multipart body instead of fields, so callers choose the parts; the test helper
     * builds one with customer_id, shop_id, type and dname.
     */
    @POST("pickup")
    Call<loginPojo> pickup(@Body MultipartBody body);
}
