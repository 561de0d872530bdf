/*
 * Swaps one screen at a time into fl_container. A tab tap empties the back stack before it
 * replaces the screen, while Change Password is pushed on top of whatever is showing, so Back
 * returns to that screen. The public setTabVisibleHide and opencloseDrawer let other code hide the
 * tab bar and toggle the drawer. Back closes an open drawer first, and only then pops screens or
 * leaves.
 */
package com.weldelin.keralaconnect.Activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.grocery.Fragments.ChangepasswFragment;
import com.weldelin.keralaconnect.grocery.Fragments.HomeFragmentUser;
import com.weldelin.keralaconnect.grocery.Fragments.OrderListFragment;

/**
 * Hosts every screen in fl_container, under a tab bar (Home, Pickup Orders, Purchase Orders) and
 * beside a drawer (Change Password). It opens on the home screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private View llTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        llTabs = findViewById(R.id.llTabs);
        findViewById(R.id.tvHome).setOnClickListener(this);
        findViewById(R.id.tvPickupOrders).setOnClickListener(this);
        findViewById(R.id.tvPurchaseOrders).setOnClickListener(this);
        findViewById(R.id.tvChangePassword).setOnClickListener(this);
        // Only on a fresh start: after a recreation the fragment manager restores the screen that
        // was showing, and a second home screen would replace it.
        if (savedInstanceState == null) {
            showTab(new HomeFragmentUser());
        }
        // The store search and the forms read the device's location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Checked on every creation, recreations included, so the request repeats until fine
            // location is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    public void setTabVisibleHide(boolean visible) {
        // GONE, so the bar also gives up its space in the layout.
        llTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void opencloseDrawer() {
        // Uses the START gravity, as onClick and onBackPressed do.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHome:
                showTab(new HomeFragmentUser());
                break;
            case R.id.tvPickupOrders:
                // OrderListFragment gets "1" here and "2" for purchases, the same strings
                // OrderListAdapter compares to choose a details screen.
                showTab(orders("1"));
                break;
            case R.id.tvPurchaseOrders:
                showTab(orders("2"));
                break;
            case R.id.tvChangePassword:
                drawerLayout.closeDrawer(GravityCompat.START);
                // On the back stack: the screen pops itself once the password is changed.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new ChangepasswFragment()).addToBackStack("").commit();
                break;
        }
    }

    /**
     * The type goes in as a string, so readers must use getString; getInt on this key returns 0.
     */
    private Fragment orders(String type) {
        Fragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A tab starts afresh: the screens opened from the previous tab are dropped.
     */
    private void showTab(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Immediate runs the pops
        // before the replace below is queued, so they cannot undo it.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so Back from a tab screen leaves the activity.
        manager.beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first Back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
