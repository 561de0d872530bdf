package com.weldelin.keralaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.Activity.MainActivity;
import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;

/**
 * Opens the app as its start does, against a fresh backend stand-in, and drives it by its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What ended a thread of the app, if one died. */
    private volatile Throwable crash;

    @Before
    public void openApp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash = error);
        backend = AppStart.prepareHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeApp() throws Exception {
        backend.shutdown();
        assertNull(crash);
    }

    /** Lets the app run (replies, posted work, 50 ms of its clock at a time) until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (!condition.call());
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected Fragment screen() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void tap(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void savePreference(String key, String value) {
        activity.getSharedPreferences(PreferenceRequestHelper.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The rows of a list once its first page has loaded and no loading row is left. */
    protected RecyclerView loadedList(int id) throws Exception {
        final RecyclerView list = view(id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 0);
        return list;
    }

    /** Scrolls to the end of the list until it holds that many rows, with no loading row. */
    protected void scrollToEndUntil(RecyclerView list, int rows) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getAdapter().getItemViewType(rows - 1) == 0);
    }

    /**
     * Scrolls to the end while the network is down: the loading row goes and a message shows. Then
     * the network is back and the list is scrolled a little, which asks for that page again.
     */
    protected void scrollToEndOffline(RecyclerView list) throws Exception {
        int rows = list.getAdapter().getItemCount();
        backend.offline = true;
        list.scrollToPosition(rows - 1);
        waitUntil(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, list.getAdapter().getItemCount());
        backend.offline = false;
        list.scrollBy(0, -10);
    }

    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Places an order for the signed-in user through the app's own API client. */
    protected void placeOrder(String type, String shopId, String name) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("customer_id", AppStart.USER_ID).addFormDataPart("shop_id", shopId)
                .addFormDataPart("type", type).addFormDataPart("dname", name).build();
        assertTrue(ApiClient.getClient().create(APIinterface.class).pickup(body).execute().body().getStatus());
    }
}
