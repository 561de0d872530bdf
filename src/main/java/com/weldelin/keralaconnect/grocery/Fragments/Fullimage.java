/*
 * Shows one image in a zoomable view, loaded through Glide from the "image" argument. Without
 * arguments, the inflated layout is returned with nothing loaded into it.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.weldelin.keralaconnect.R;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class Fullimage extends Fragment{
    private ImageViewZoom ivImage;
    private String image;
    private boolean download=false;
    public Fullimage(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_fullimage,null);
        if(getArguments()!=null){
            image = getArguments().getString("image");
            // Defaults to false when the caller does not set it.
            download = getArguments().getBoolean("download",false);
            ivImage = view.findViewById(R.id.ivImage);
            // Glide loads asynchronously, tied to the hosting activity.
            Glide.with(getActivity()).load(image).into(ivImage);
        }
        return view;
    }
}
