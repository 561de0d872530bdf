package com.weldelin.keralaconnect.Interface;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the user API. Its address is the system property "keralaconnect.userApi", on this
 * machine by default.
 */
public class ApiClient {
    /** Replies reach the screens on the main thread, as on a device. */
    static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getClient() {
        return build(System.getProperty("keralaconnect.userApi", "http://127.0.0.1:8080/user/"));
    }

    static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
    }
}
