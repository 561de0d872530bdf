/*
 * Home screen with two image buttons, each opening ListFragment in the main container with a
 * "type" argument: 1 for the pickup image and 0 for the purchase image. Creating the view asks
 * MainActivity to show its tab bar, which ListFragment hides again when it opens.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Activity.MainActivity;
import com.weldelin.keralaconnect.R;

public class HomeFragmentUser extends Fragment implements View.OnClickListener{
    private ImageView ivPickup,ivPurchase;
    public HomeFragmentUser(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host to MainActivity, so this fragment must be attached to that activity.
        View view=inflater.inflate(R.layout.fragment_home_user,null);
        ((MainActivity)getActivity()).setTabVisibleHide(true);
        ivPickup = view.findViewById(R.id.ivPickup);
        ivPurchase = view.findViewById(R.id.ivPurchase);
        ivPickup.setOnClickListener(this);
        ivPurchase.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivPickup:{
                ListFragment listFragment=new ListFragment();
                Bundle bundle = new Bundle();
                // The value 1 is read by ListFragment and handed unchanged to GroceryListAdapter.
                bundle.putInt("type",1);
                listFragment.setArguments(bundle);
                // replace() swaps out whatever fl_container holds, and addToBackStack lets Back
                // return to this home screen.
                getFragmentManager().beginTransaction().replace(R.id.fl_container, listFragment).addToBackStack("").commit();
            }
            break;
            case R.id.ivPurchase:{
                ListFragment listFragment=new ListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type",0);
                listFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.fl_container, listFragment).addToBackStack("").commit();
            }
            break;
        }
    }
}
