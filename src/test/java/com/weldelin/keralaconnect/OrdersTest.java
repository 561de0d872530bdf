/*
 * Checks the orders screen. Each order type is listed ten at a time, newest first, with more
 * loaded on scroll, and picking a day shows only that day's orders.
 */
package com.weldelin.keralaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class OrdersTest extends AppTestBase {

    private String orderNumber(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvOrderId)).getText().toString();
    }

    /**
     * Opens the date dialog from llDate, sets the date and confirms it, then lets the main looper
     * run what that triggers.
     */
    private void pickDate(int year, int month, int day) {
        tap(R.id.llDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myOrdersListEachTypeTenAPageAndFilterByThePickedDay() throws Exception {
        // 22 orders of one kind need three pages of ten; one order of the other kind follows.
        for (int i = 1; i <= 22; i++) {
            placeOrder("1", "1", "Pickup " + i);
        }
        placeOrder("2", "3", "Purchase");

        tap(R.id.tvPickupOrders);
        RecyclerView list = loadedList(R.id.rvOrders);
        assertEquals(10, list.getAdapter().getItemCount());
        // Newest first: order 22, the last placed, heads the list.
        assertEquals("Order #22", orderNumber(list, 0));
        scrollToEndOffline(list);
        scrollToEndUntil(list, 20);
        scrollToEndUntil(list, 22);
        // The oldest order, number 1, ends up last, at index 21.
        assertEquals("Order #1", orderNumber(list, 21));

        pickDate(2020, Calendar.JANUARY, 1);
        assertEquals("Wed, Jan 1, 2020", text(R.id.tvDate));
        // A day without orders removes the adapter and shows this toast.
        waitUntil(() -> "No orders found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
        Calendar today = Calendar.getInstance();
        // Picking today again brings back a first page of ten.
        pickDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, loadedList(R.id.rvOrders).getAdapter().getItemCount());

        // The purchase tab lists only the single order of the other kind.
        tap(R.id.tvPurchaseOrders);
        RecyclerView purchases = loadedList(R.id.rvOrders);
        assertEquals(1, purchases.getAdapter().getItemCount());
        assertEquals("Sree Durga Provisions", ((TextView) row(purchases, 0).findViewById(R.id.tvShopName)).getText().toString());
    }
}
