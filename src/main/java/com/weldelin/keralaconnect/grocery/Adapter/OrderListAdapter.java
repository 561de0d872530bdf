/*
 * Binds each UserOrder to a row with its id, shop name and creation time as the server sent them.
 * A tap opens the matching details screen through LoadMoreAdapter.open, with the order id under
 * "orderId". The type string comes from the caller and must match MainActivity's tab values.
 */
package com.weldelin.keralaconnect.grocery.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.grocery.Fragments.PickupOrderListDetailsFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PurchaseOrderListDetailsFragment;
import com.weldelin.keralaconnect.grocery.pojo.UserOrder;

import java.util.List;

/**
 * A row per placed order. Tapping it opens the order's details: pickup details for type "1",
 * purchase details for type "2".
 */
public class OrderListAdapter extends LoadMoreAdapter<UserOrder> {
    /**
     * Compared with equals against "1" and "2"; any other value, null included, leaves the rows
     * doing nothing when tapped.
     */
    private final String type;

    public OrderListAdapter(Activity activity, RecyclerView recyclerView, FragmentManager fragmentManager, List<UserOrder> list, String type) {
        super(activity, recyclerView, fragmentManager, list);
        this.type = type;
    }

    @Override
    RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new OrderHolder(inflate(R.layout.row_order, parent));
    }

    @Override
    void onBindItem(RecyclerView.ViewHolder holder, final UserOrder order) {
        OrderHolder orderHolder = (OrderHolder) holder;
        // A null id shows as "Order #null", because string concatenation turns null into that
        // text.
        orderHolder.tvOrderId.setText("Order #" + order.getOrderId());
        orderHolder.tvShopName.setText(order.getShopName());
        // Shown as received, with no date formatting.
        orderHolder.tvDate.setText(order.getCreatedAt());
        orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(type)) {
                    open(new PickupOrderListDetailsFragment(), "orderId", order.getOrderId());
                } else if ("2".equals(type)) {
                    open(new PurchaseOrderListDetailsFragment(), "orderId", order.getOrderId());
                }
            }
        });
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView tvOrderId, tvShopName, tvDate;

        OrderHolder(View view) {
            super(view);
            tvOrderId = view.findViewById(R.id.tvOrderId);
            tvShopName = view.findViewById(R.id.tvShopName);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
