/*
 * Checks the store list. It covers which saved place the list loads by and paging ten at a time.
 * It also covers the offline snackbar and its retry, the search sheet, and where choosing a store
 * or its pay button leads. Rows are read from rvGrocerylist after loadedList returns it, and shop
 * names come from each row's tvShopName.
 */
package com.weldelin.keralaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.grocery.Fragments.PaymentFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PickupFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PurchaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreListTest extends AppTestBase {

    private String shopName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvShopName)).getText().toString();
    }

    @Test
    public void storeListLoadsTheSavedPincodeTenAPageAndTheRestOnScroll() throws Exception {
        savePreference("pincode", "680001");
        tap(R.id.ivPickup);
        // The header shows the pincode the list was loaded by.
        assertEquals("Pin : 680001", text(R.id.tvLocation));
        RecyclerView list = loadedList(R.id.rvGrocerylist);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Anand Stores", shopName(list, 0));
        scrollToEndOffline(list);
        scrollToEndUntil(list, 20);
        scrollToEndUntil(list, 21);
        assertEquals("Pottore Coconut Stores", shopName(list, 20));
        // The next page is past the end: its loading row goes, and scrolling asks for no more.
        list.scrollToPosition(20);
        idle();
        // The count returns to the 21 stores, with no extra row left behind.
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        // A scroll after the end adds no loading row, so the count stays at 21.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void savedLocationComesBeforeTheSavedPincode() throws Exception {
        // A saved location and address come before a saved pincode. The header shows the address,
        // and row 0 is Anand Stores, first in 680001's list, not Marine Drive Grocers, first for
        // the saved 682001.
        savePreference("pincode", "682001");
        savePreference("lat", "10.5276");
        savePreference("lng", "76.2144");
        savePreference("address", "Home, Thrissur");
        tap(R.id.ivPurchase);
        assertEquals("Home, Thrissur", text(R.id.tvLocation));
        assertEquals("Anand Stores", shopName(loadedList(R.id.rvGrocerylist), 0));
    }

    @Test
    public void offlineShowsASnackbarWhoseRetryLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored further down.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        savePreference("pincode", "682001");
        tap(R.id.ivPickup);
        assertEquals("Please check your internet connection", text(com.google.android.material.R.id.snackbar_text));
        tap(com.google.android.material.R.id.snackbar_action);
        // Retrying while still offline shows the same snackbar again.
        assertEquals("Please check your internet connection", text(com.google.android.material.R.id.snackbar_text));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(com.google.android.material.R.id.snackbar_action);
        RecyclerView list = loadedList(R.id.rvGrocerylist);
        // Once back online, the retry loads pincode 682001's stores.
        assertEquals("Marine Drive Grocers", shopName(list, 0));
    }

    @Test
    public void searchSheetSearchesByPincodeOrCurrentLocationAndClosesWhenNothingIsChosen() throws Exception {
        tap(R.id.ivPickup);
        RecyclerView list = view(R.id.rvGrocerylist);
        // With no saved pincode or location, nothing loads until a search.
        assertNull(list.getAdapter());

        tap(R.id.ivSearch);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Searching with no pincode typed and current location unchecked closes the sheet and
        // loads nothing.
        sheet.findViewById(R.id.btnSearch).performClick();
        assertFalse(sheet.isShowing());
        idle();
        assertNull(list.getAdapter());

        // The location header opens the same search sheet.
        tap(R.id.llLocation);
        sheet = ShadowDialog.getLatestDialog();
        EditText pincode = sheet.findViewById(R.id.etPincode);
        RadioButton currentLocation = sheet.findViewById(R.id.rbCurrntloc);
        pincode.setText("682001");
        // Typing a pincode leaves current location unchecked, so the search goes by pincode:
        // 682001 has 4 stores.
        assertFalse(currentLocation.isChecked());
        sheet.findViewById(R.id.btnSearch).performClick();
        assertEquals("Marine Drive Grocers", shopName(loadedList(R.id.rvGrocerylist), 0));
        assertEquals(4, list.getAdapter().getItemCount());

        tap(R.id.ivSearch);
        sheet = ShadowDialog.getLatestDialog();
        pincode = sheet.findViewById(R.id.etPincode);
        pincode.setText("6");
        // Typing and then clearing the pincode checks current location, so the search uses the
        // device's position and the header shows the geocoder's address.
        pincode.setText("");
        assertTrue(((RadioButton) sheet.findViewById(R.id.rbCurrntloc)).isChecked());
        sheet.findViewById(R.id.btnSearch).performClick();
        assertEquals("Swaraj Round, Thrissur, Kerala 680001", text(R.id.tvLocation));
        assertEquals("Anand Stores", shopName(loadedList(R.id.rvGrocerylist), 0));
    }

    @Test
    public void choosingAStoreOpensThePickupOrThePurchaseForm() throws Exception {
        savePreference("pincode", "680001");
        tap(R.id.ivPickup);
        // Row 1 of the 680001 list is shop 2 and row 0 is shop 1; the chosen form receives that id
        // in its arguments.
        row(loadedList(R.id.rvGrocerylist), 1).performClick();
        assertTrue(screen() instanceof PickupFragment);
        assertEquals("2", screen().getArguments().getString("shopId"));
        // tvHome goes back to the home screen so the other form can be opened.
        tap(R.id.tvHome);
        tap(R.id.ivPurchase);
        row(loadedList(R.id.rvGrocerylist), 0).performClick();
        assertTrue(screen() instanceof PurchaseFragment);
        assertEquals("1", screen().getArguments().getString("shopId"));
    }

    @Test
    public void paymentScreenShowsTheStoresProvidersAndCopiesTheirCodes() throws Exception {
        savePreference("pincode", "680001");
        tap(R.id.ivPickup);
        // The pay button on a row opens the payment screen for that row's store.
        row(loadedList(R.id.rvGrocerylist), 0).findViewById(R.id.btnPay).performClick();
        assertTrue(screen() instanceof PaymentFragment);
        // The first store has all three providers; the test waits until the last provider row
        // shows, then for the QR image in image3 to load.
        waitUntil(() -> view(R.id.llphonepay).getVisibility() == View.VISIBLE);
        assertEquals("anandstores@paytm", text(R.id.etpaytm));
        assertEquals("anandstores@okicici", text(R.id.etgpay));
        assertEquals("anandstores@ybl", text(R.id.etphonepay));
        waitUntil(() -> ((ImageView) view(R.id.image3)).getDrawable() != null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button is paired with the field whose text it must put on the clipboard.
        int[][] buttons = {{R.id.btnsubmit, R.id.etpaytm}, {R.id.btnsubmit1, R.id.etgpay}, {R.id.btnsubmit2, R.id.etphonepay}};
        for (int[] button : buttons) {
            tap(button[0]);
            assertEquals(text(button[1]), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        }

        // Back to the list: row 1's store has only one provider, so the other two rows stay
        // hidden.
        activity.onBackPressed();
        row(loadedList(R.id.rvGrocerylist), 1).findViewById(R.id.btnPay).performClick();
        waitUntil(() -> view(R.id.llgpay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.llpaytm).getVisibility());
        assertEquals(View.GONE, view(R.id.llphonepay).getVisibility());
    }
}
