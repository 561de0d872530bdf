/*
 * Binds each Shop to a card and routes taps through LoadMoreAdapter.open, which pushes the chosen
 * screen on the back stack with the shop's id as its only argument. The int type given by the
 * caller picks the form, while paging and the loading row come from the base class.
 */
package com.weldelin.keralaconnect.grocery.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.Fragments.PaymentFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PickupFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PurchaseFragment;
import com.weldelin.keralaconnect.grocery.pojo.Shop;

import java.util.List;

/**
 * A card per store. Tapping it opens the pickup form (type 1) or the purchase form (type 0) for
 * that store; its Pay button opens the store's payment modes.
 */
public class GroceryListAdapter extends LoadMoreAdapter<Shop> {
    /**
     * Listens for a chosen store. ListFragment keeps a field of this type; nothing sets it.
     */
    public interface shopSelected {
    }

    /**
     * 1 means pickup and 0 means purchase; with any other value a card tap does nothing, while Pay
     * still opens the payment screen.
     */
    private final int type;

    public GroceryListAdapter(Activity activity, RecyclerView recyclerView, FragmentManager fragmentManager, List<Shop> list, APIinterface apiClient, PreferenceRequestHelper prefsObj, int type) {
        super(activity, recyclerView, fragmentManager, list);
        this.type = type;
    }

    @Override
    RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new ShopHolder(inflate(R.layout.row_grocery, parent));
    }

    @Override
    void onBindItem(RecyclerView.ViewHolder holder, final Shop shop) {
        ShopHolder shopHolder = (ShopHolder) holder;
        shopHolder.tvShopName.setText(shop.getShopName());
        shopHolder.tvAddress.setText(shop.getAddress());
        shopHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Bundle keys are case-sensitive, so "shopId" here and "shopid" for the
                    // payment screen below must each match the key the receiving screen reads.
                    open(new PickupFragment(), "shopId", shop.getId());
                } else if (type == 0) {
                    open(new PurchaseFragment(), "shopId", shop.getId());
                }
            }
        });
        shopHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new PaymentFragment(), "shopid", shop.getId());
            }
        });
    }

    /**
     * Looks its views up once, when the holder is created, so a bind does not repeat findViewById.
     */
    static class ShopHolder extends RecyclerView.ViewHolder {
        final TextView tvShopName, tvAddress;
        final View btnPay;

        ShopHolder(View view) {
            super(view);
            tvShopName = view.findViewById(R.id.tvShopName);
            tvAddress = view.findViewById(R.id.tvAddress);
            btnPay = view.findViewById(R.id.btnPay);
        }
    }
}
