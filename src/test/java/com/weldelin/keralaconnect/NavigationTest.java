/*
 * Drives MainActivity through its views against a local backend. The tests check the start screen,
 * the home choices and the tabs with the arguments each screen receives, the drawer, and the
 * change-password form from its field checks to the server's answer. Each tap idles the main
 * looper, so posted work has run before the assertions.
 */
package com.weldelin.keralaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.grocery.Fragments.ChangepasswFragment;
import com.weldelin.keralaconnect.grocery.Fragments.HomeFragmentUser;
import com.weldelin.keralaconnect.grocery.Fragments.ListFragment;
import com.weldelin.keralaconnect.grocery.Fragments.OrderListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class NavigationTest extends AppTestBase {

    @Test
    public void appOpensOnHomeWithTheTabBar() {
        assertTrue(screen() instanceof HomeFragmentUser);
        assertEquals(View.VISIBLE, view(R.id.llTabs).getVisibility());
    }

    @Test
    public void homeChoicesOpenTheStoreListByTypeAndBackReturns() {
        tap(R.id.ivPickup);
        assertTrue(screen() instanceof ListFragment);
        // The store list gets its type as an int, while the order lists get strings.
        assertEquals(1, screen().getArguments().getInt("type"));
        assertEquals(View.GONE, view(R.id.llTabs).getVisibility());
        // Back pops the store list pushed from home, which brings back HomeFragmentUser and the
        // tab bar.
        activity.onBackPressed();
        assertTrue(screen() instanceof HomeFragmentUser);
        assertEquals(View.VISIBLE, view(R.id.llTabs).getVisibility());
        tap(R.id.ivPurchase);
        assertEquals(0, screen().getArguments().getInt("type"));
    }

    @Test
    public void tabsOpenTheOrderListsAndTheMenuIconOpensTheDrawer() throws Exception {
        tap(R.id.tvPurchaseOrders);
        // Order lists read their type with getString; the purchase tab passes "2".
        assertEquals("2", screen().getArguments().getString("type"));
        tap(R.id.tvPickupOrders);
        assertTrue(screen() instanceof OrderListFragment);
        assertEquals("1", screen().getArguments().getString("type"));
        tap(R.id.tvHome);
        // Home, then pickup, leaves a store list on the back stack, so the later Back from change
        // password shows that list rather than home.
        tap(R.id.ivPickup);
        DrawerLayout drawer = view(R.id.drawerLayout);
        tap(R.id.ivMenu);
        // The drawer's opening is animated, so drawUntil keeps drawing frames until it has opened.
        drawUntil(() -> drawer.isDrawerOpen(GravityCompat.START));
        tap(R.id.tvChangePassword);
        // Waits until the drawer cannot be seen at all, so its slide out has finished before the
        // screen is checked.
        drawUntil(() -> !drawer.isDrawerVisible(GravityCompat.START));
        assertTrue(screen() instanceof ChangepasswFragment);
        activity.onBackPressed();
        // Change password was pushed on top of the store list, so Back returns to the list.
        assertTrue(screen() instanceof ListFragment);
    }

    /** The drawer slides as the screen is drawn. */
    private void drawUntil(Callable<Boolean> condition) throws Exception {
        // Each pass draws the decor view into an offscreen bitmap so the drawer's slide advances,
        // while waitUntil moves the clock forward.
        View window = activity.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        waitUntil(() -> {
            window.draw(canvas);
            return condition.call();
        });
    }

    private String error(int id) {
        CharSequence error = ((EditText) view(id)).getError();
        // getError is null when no error is set, hence the guard before toString.
        return error == null ? null : error.toString();
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheServersAnswer() throws Exception {
        tap(R.id.ivPickup);
        tap(R.id.ivMenu);
        tap(R.id.tvChangePassword);
        // Each submit shows the first failing field's message, and each later step fills one more
        // field, so the checks run in the order old, new, confirm.
        tap(R.id.btnSubmit);
        assertEquals("Current Password", error(R.id.etOld));
        type(R.id.etOld, "wrong");
        tap(R.id.btnSubmit);
        assertEquals("New Password", error(R.id.etNew));
        type(R.id.etNew, "newpass1");
        type(R.id.etConfirm, "newpass2");
        tap(R.id.btnSubmit);
        assertEquals("Password Mismatch", error(R.id.etConfirm));
        type(R.id.etConfirm, "newpass1");
        tap(R.id.btnSubmit);
        // Every field now passes, so the call reaches the server with a wrong current password;
        // the screen stays open and shows the server's message.
        waitUntil(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof ChangepasswFragment);

        type(R.id.etOld, "secret123");
        tap(R.id.btnSubmit);
        // Success pops the screen and returns to the store list beneath it.
        waitUntil(() -> screen() instanceof ListFragment);
        assertEquals("Password Changed", ShadowToast.getTextOfLatestToast());
        APIinterface api = ApiClient.getClient().create(APIinterface.class);
        // Changing the password again from the old one is refused, which shows the server stored
        // the new one.
        assertFalse(api.changePassword(AppStart.USER_ID, "secret123", "again").execute().body().getStatus());

        // A refusal that comes after the user has left the screen shows nothing.
        tap(R.id.ivMenu);
        tap(R.id.tvChangePassword);
        type(R.id.etOld, "secret123");
        type(R.id.etNew, "again");
        type(R.id.etConfirm, "again");
        View progress = view(R.id.pgProgress);
        // Clicked without idling, so the request is still in flight when Back leaves the screen.
        view(R.id.btnSubmit).performClick();
        activity.onBackPressed();
        // The refusal arrives for a screen no longer shown. The progress view was fetched before
        // leaving and must still end hidden, and closeApp checks that no thread died.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        // The late reply changes no screen.
        assertTrue(screen() instanceof ListFragment);
    }
}
