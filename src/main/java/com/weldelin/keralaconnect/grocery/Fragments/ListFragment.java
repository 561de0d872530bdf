/*
 * Lists nearby stores in a two-column grid and pages in more results as the user scrolls. Stores
 * are found either by coordinates or by pincode. On view creation it reads the saved user id,
 * pincode, coordinates and address from preferences, prefers the coordinates over the pincode, and
 * starts the first search. A bottom sheet lets the user search again by current GPS location or by
 * a typed pincode. getSearchValues resets to page 1 and builds a new adapter whose load-more
 * callback calls getMoreItems, which appends into the shared responseVal list unless a newer
 * search has installed another adapter.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.keralaconnect.Activity.MainActivity;
import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.Interface.OnLoadMoreListener;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.GPSTracker;
import com.weldelin.keralaconnect.Utils.ItemDecorationAlbumColumns;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.Utils.StringUtils;
import com.weldelin.keralaconnect.grocery.Adapter.GroceryListAdapter;
import com.weldelin.keralaconnect.grocery.pojo.Grocery;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListFragment extends Fragment implements View.OnClickListener {

    private ImageView ivSearch,ivMenu;
    private RecyclerView rvGrocerylist;
    private ProgressBar pgProgress;
    private APIinterface apiClient ;
    private PreferenceRequestHelper prefsObj ;
    private String userId="";
    private GroceryListAdapter.shopSelected shopSelectedObj;
    private Snackbar snackbar;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout llLocation,llCart;
    private TextView tvLocation,tvCartCount;
    private RelativeLayout rlTop;
    /**
     * The page last requested. It is set to 1 by each new search, raised before each load-more
     * request and lowered again when one fails.
     */
    private int currentPage;
    /**
     * latitude and longitude drive coordinate searches and load-more. They are set from
     * preferences at startup or from GPS in the search sheet.
     */
    private String latitude="",longitude="",userPincode;
    private String userLat="",userLng="",userAddress="";
    /**
     * Reply of the current search. Its data list is the same object the adapter was given, so
     * adding or removing entries here changes what the grid shows once it is notified.
     */
    private Grocery responseVal;
    private GroceryListAdapter adapter;
    private LocationManager locationManager;
    /**
     * Stays -1 without arguments; otherwise it holds the caller's value and is passed to the
     * adapter.
     */
    private int type=-1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be MainActivity, whose tab bar is hidden while this list shows.
        View view = inflater.inflate(R.layout.fragment_home_grocery, null);
        ((MainActivity)getActivity()).setTabVisibleHide(false);
        if(getArguments()!=null) {
            // getInt yields 0 if the arguments lack "type".
            type = getArguments().getInt("type");
        }
        Initialize_Components(view);
        Setup_Listeners();

        // Being offline only adds a snackbar; the search below still starts, and its failure
        // callback shows a toast.
        if(!StringUtils.isInternetAvailable(getActivity())){
            showSnackBar("Please check your internet connection",view);
        }
        // Saved coordinates win over a saved pincode. If neither is stored, no search runs and the
        // grid stays empty until the sheet is used.
        if(userLat!=null && userLng!=null && userLat!="" && userLng!=""){
            latitude=userLat;
            longitude=userLng;
            tvLocation.setText(userAddress);
            getSearchValues("");
        }else{
            if(userPincode!=null && userPincode!=""){
                tvLocation.setText("Pin : "+userPincode);
                getSearchValues(userPincode);
            }
        }
        return view;
    }

    /**
     * The snackbar stays until acted on. RETRY checks connectivity again and reopens the snackbar
     * while still offline. Otherwise it repeats the startup choice between coordinates and
     * pincode.
     */
    private void showSnackBar(String msg,final View view){
        snackbar = Snackbar
                .make(coordinatorLayout, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View viewClick) {
                        if(!StringUtils.isInternetAvailable(getActivity())){
                            showSnackBar("Please check your internet connection",view);
                        }else{
                            if(userLat!=null && userLng!=null && userLat!="" && userLng!=""){
                                latitude=userLat;
                                longitude=userLng;
                                tvLocation.setText(userAddress);
                                getSearchValues("");
                            }else{
                                if(userPincode!=null && userPincode!=""){
                                    tvLocation.setText("Pin : "+userPincode);
                                    getSearchValues(userPincode);
                                }
                            }
                        }
                    }
                });

        snackbar.show();
    }

    private void Setup_Listeners() {
        llLocation.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llCart.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
    }

    private void Initialize_Components(View view) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        rvGrocerylist = view.findViewById(R.id.rvGrocerylist);
        rvGrocerylist.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The decoration's column count of 2 matches the grid's span count of 2.
        rvGrocerylist.addItemDecoration(new ItemDecorationAlbumColumns(20, 2));

        ivSearch = view.findViewById(R.id.ivSearch);
        apiClient = ApiClient.getClient().create(APIinterface.class);
        pgProgress = view.findViewById(R.id.pgProgress);
        llLocation=view.findViewById(R.id.llLocation);
        rlTop=view.findViewById(R.id.rlTop);
        ivMenu = view.findViewById(R.id.ivMenu);
        tvLocation = view.findViewById(R.id.tvLocation);

        // Preference values are read once here; later changes are not seen until the view is
        // recreated.
        prefsObj = new PreferenceRequestHelper(getActivity());
        userId=prefsObj.getStringValue("userid","");
        userPincode = prefsObj.getStringValue("pincode","");
        userLat = prefsObj.getStringValue("lat","");
        userLng = prefsObj.getStringValue("lng","");
        userAddress = prefsObj.getStringValue("address","");

        llCart=view.findViewById(R.id.llCart);
        tvCartCount=view.findViewById(R.id.tvCartCount);
            }

    /**
     * Reverse-geocodes to the first address line of at most one match. It returns "" when there is
     * no match or the lookup throws IOException.
     */
    public String getAddress(double latitude, double longitude) {
        String strReturnedAddress = "";
        try {
            Geocoder geocoder = new Geocoder(getActivity());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // The geocoder may find no address for the location
            if (addresses != null && !addresses.isEmpty()) {
                strReturnedAddress=addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strReturnedAddress;
    }

    @Override
    public void onClick(View v) {
        // The location bar and the search icon both open the same search sheet.
        switch(v.getId()){
            case R.id.ivMenu:
                ((MainActivity)getActivity()).opencloseDrawer();
                break;
            case R.id.ivSearch:
                showSearchSheet();
                break;
            case R.id.llLocation:
                showSearchSheet();
                break;
        }
    }

    /**
     * Starts a fresh search. An empty or null pincode means a coordinate search with latitude and
     * longitude; any other value is sent as a pincode. Clearing the adapter first empties the grid
     * and makes pending load-more replies from the previous search fail the adapter check in
     * getMoreItems. For example, getSearchValues("123456") requests page "1" with size "10" for
     * that pincode.
     */
    private void getSearchValues(String pincode) {
        if(rvGrocerylist!=null) {
            rvGrocerylist.setAdapter(null);
        }
        // Reset before the request, so load-more after this search counts on from page 1.
        currentPage = 1;
        pgProgress.setVisibility(View.VISIBLE);
        Call<Grocery> call;
        if(pincode!=null && pincode!="" && pincode.length()>0){
            call = apiClient.getNearbyStores(userId, pincode,currentPage+"",10+"");
        }else {
            call = apiClient.getNearbyStores(userId, latitude, longitude,currentPage+"",10+"");
        }
        call.enqueue(new Callback<Grocery>() {
            @Override
            public void onResponse(Call<Grocery> call, Response<Grocery> response) {
                pgProgress.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    // A false status shows the server's message and leaves the grid empty.
                    if(response.body().getStatus()){
                        if(getActivity()!=null){
                            // The adapter receives the list held by responseVal, so later appends
                            // into responseVal reach the grid.
                            responseVal = response.body();
                            adapter = new GroceryListAdapter(getActivity(), rvGrocerylist, getFragmentManager(), response.body().getData(), apiClient, prefsObj, type);
                            rvGrocerylist.setAdapter(adapter);
                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // A null entry is the loading row. It is added only once, so
                                    // repeated triggers while a page is pending do not stack rows,
                                    // but each trigger still advances currentPage and sends a
                                    // request.
                                    if(!responseVal.getData().contains(null)) {
                                        responseVal.getData().add(null);
                                        // The refresh is posted to run after the current callback
                                        // returns, not from inside it.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        currentPage = currentPage + 1;
                                        // pincode is the value this search was started with, so
                                        // every page of the search uses the same mode.
                                        getMoreItems(currentPage, pincode);
                                    } else {
                                        currentPage = currentPage + 1;
                                        getMoreItems(currentPage, pincode);
                                    }
                                }
                            });
                        }
                    }else{
                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Grocery> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void getMoreItems(int page,String pincode) {
        // A reply for a search that a new one has replaced is dropped.
        final GroceryListAdapter searchAdapter = adapter;
        // Same mode choice and fixed page size of 10 as getSearchValues, with the page number sent
        // as a string.
        Call<Grocery> call;
        if(pincode!=null && pincode!="" && pincode.length()>0){
            call = apiClient.getNearbyStores(userId, pincode,page+"",10+"");
        }else {
            call = apiClient.getNearbyStores(userId, latitude, longitude,page+"",10+"");
        }
        call.enqueue(new Callback<Grocery>() {
            @Override
            public void onResponse(Call<Grocery> call, Response<Grocery> response) {
                if(rvGrocerylist.getAdapter()!=searchAdapter){
                    return;
                }
                // Every loading row is stripped before anything is appended, whether or not the
                // reply turns out usable.
                while (responseVal.getData().contains(null)) {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }
                if(response.isSuccessful()){
                    if(response.body().getStatus()){
                        // Example: a 10-store list gets page 2 with 10 stores and becomes 20, and
                        // the next scroll asks for page 3.
                        responseVal.getData().addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                        // Of the replies, only an appended page reaches setLoaded here.
                        adapter.setLoaded();
                    }
                }
            }

            @Override
            public void onFailure(Call<Grocery> call, Throwable t) {
                if(rvGrocerylist.getAdapter()!=searchAdapter){
                    return;
                }
                // The loading row goes, and a later scroll asks for the same page again. The list
                // is marked loaded after the relayout that removes the row, so that this relayout
                // does not ask again at once.
                while (responseVal.getData().contains(null)) {
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }
                // Example: a request for page 3 fails, so currentPage drops back to 2, and the
                // next load-more raises it to 3 again.
                currentPage = currentPage - 1;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setLoaded();
                    }
                });
                if(getActivity()!=null) {
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Each call builds a new sheet. Typing a pincode unchecks the current-location option, and
     * clearing the field checks it again.
     */
    public void showSearchSheet() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_search, null);
        mBottomSheetDialog.setContentView(sheetView);
        final Button btnSearch=sheetView.findViewById(R.id.btnSearch) ;
        final EditText etPincode=sheetView.findViewById(R.id.etPincode);
        final RadioButton rbCurrntloc=sheetView.findViewById(R.id.rbCurrntloc);

        etPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etPincode.getText().toString().length()==0){
                    rbCurrntloc.setChecked(true);
                }else{
                    rbCurrntloc.setChecked(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is searched unless location is chosen or a pincode is typed, but the
                // sheet is dismissed either way.
                if(rbCurrntloc.isChecked() || etPincode.getText().toString().length()!=0){
                    // If the user checks the option again after typing, location wins and the
                    // typed pincode is ignored.
                    if(rbCurrntloc.isChecked()){
                            GPSTracker gpsTracker=new GPSTracker(getActivity());
                            // Without a location fix, nothing is searched and the shown location
                            // is left unchanged.
                            if(gpsTracker.canGetLocation()){
                                latitude=""+gpsTracker.getLatitude();
                                longitude=""+gpsTracker.getLongitude();
                                // An empty result from getAddress blanks the location label.
                                String address=getAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                                tvLocation.setText(address);
                                getSearchValues("");

                            }
                        }else{
                            if(etPincode.getText().toString()!="" && etPincode.getText().toString().length()>0){
                                // The typed text is searched as given, and the location label
                                // keeps its previous text.
                                getSearchValues(etPincode.getText().toString());
                            }
                        }
                }
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }
}
