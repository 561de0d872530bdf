/*
 * Collects a pickup-and-delivery request for a shop and sends it as a multipart form. On resume,
 * GPSTracker supplies coordinates and getAddress turns them into delivery field text with Geocoder
 * on a background thread. The submit button first calls valid(), which stops at the first missing
 * required field. Only then does _funPickup post every field with the stored user id and the
 * "shopId" argument, closing the screen on success. One ProgressDialog is created lazily and
 * reused for every submission.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.GPSTracker;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.loginPojo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PickupFragment extends Fragment implements View.OnClickListener {
    private APIinterface apiClient;
    private PreferenceRequestHelper prefsObj;
    private ProgressDialog pDialog;
    /**
     * userId comes from the "userid" preference and shopId from the "shopId" argument; each is an
     * empty string when absent and is sent as it is.
     */
    private String userId = "", shopId = "";
    private EditText etContactname, etContactphone, etPickupLocation, etPickupPlace, etPickupPincode, etLocation_delivery, etPlace_delivery, etPincode_delivery, etPhone_delivery, etName_delivery, etRemarks;
    private Spinner etPickupDistrict, etDistrict_delivery;
    private Button btnSubmit;
    /**
     * Written only inside the runnable that getAddress posts, on the main thread, after the three
     * delivery fields are set; onResume reads it before starting a lookup.
     */
    private boolean addressFilled;
    /**
     * Index 0 is a placeholder that valid() and _funPickup recognise by its text, ignoring case;
     * the 14 names after it are the values sent as districts.
     */
    String[] districts = {
            "Select District",
            "Thiruvananthapuram",
            "Kollam",
            "Alappuzha",
            "Pathanamthitta",
            "Kottayam",
            "Idukki",
            "Ernakulam",
            "Thrissur",
            "Palakkad",
            "Malappuram",
            "Kozhikode",
            "Wayanad",
            "Kannur",
            "Kasaragod"
    };
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs 100 ms after every resume. The delivery location, place and pincode are filled
            // from the current position until that has worked once, so what is typed there later
            // stays. The lookup can wait on the network, so it runs off the main thread. Without a
            // location, the settings prompt is shown instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new GPSTracker is built on each resume; its coordinates are read only when
                    // canGetLocation reports true.
                    GPSTracker gps = new GPSTracker(getActivity());
                    if (gps.canGetLocation()) {
                        double latitude = gps.getLatitude();
                        double longitude = gps.getLongitude();
                        if (!addressFilled) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getAddress(latitude, longitude);
                                }
                            }).start();
                        }
                    } else {
                        gps.showSettingsAlert();
                    }
                }
            }, 100);

        } catch (Exception e) {
            // Only exceptions raised while scheduling land here; the delayed runnable executes
            // later, outside this try.
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickup, null);
        if (getArguments() != null) {
            // The key is "shopId" with a capital I; without arguments shopId stays empty.
            shopId= getArguments().getString("shopId");
        }
        // Views, the API client, userId and both district spinners are set up before the view is
        // returned, so the lookup that onResume schedules finds the delivery fields ready.
        Initialize_Components(view);
        return view;
    }

    private void Initialize_Components(View view) {
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        etRemarks = view.findViewById(R.id.etRemarks);
        etContactname = view.findViewById(R.id.etContactname);
        etContactphone = view.findViewById(R.id.etContactphone);
        etPickupLocation = view.findViewById(R.id.etPickupLocation);
        etPickupPlace = view.findViewById(R.id.etPickupPlace);
        etPickupDistrict = view.findViewById(R.id.etPickupDistrict);
        etPickupPincode = view.findViewById(R.id.etPickupPincode);

        etLocation_delivery = view.findViewById(R.id.etLocation_delivery);
        etPlace_delivery = view.findViewById(R.id.etPlace_delivery);
        etDistrict_delivery = view.findViewById(R.id.etDistrict_delivery);
        etPincode_delivery = view.findViewById(R.id.etPincode_delivery);

        etPhone_delivery = view.findViewById(R.id.etPhone_delivery);
        etName_delivery = view.findViewById(R.id.etName_delivery);

        apiClient = ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());
        userId = prefsObj.getStringValue("userid", "");

        // Both spinners show the same districts array through separate adapters, and both start on
        // "Select District".
        ArrayAdapter adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, districts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etPickupDistrict.setAdapter(adapter);

        ArrayAdapter adapter1 = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item, districts);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etDistrict_delivery.setAdapter(adapter1);

    }

    /**
     * Returns the first address line for the coordinates, or an empty string when the geocoder
     * finds nothing or throws IOException; onResume calls it off the main thread.
     */
    public String getAddress(double lat, double lng) {
        String thisLine = "";
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            // Asks for at most one result; this call can block, which is why onResume gives it its
            // own thread.
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return thisLine;
            }
            String address = addresses.get(0).getAddressLine(0);
            thisLine = address;
            String city = addresses.get(0).getLocality();
            String postalCode = addresses.get(0).getPostalCode();

            // The address line goes to location, locality to place and postal code to pincode, on
            // the main thread.
            etLocation_delivery.post(new Runnable() {
                @Override
                public void run() {
                    etLocation_delivery.setText(address);
                    etPlace_delivery.setText(city);
                    etPincode_delivery.setText(postalCode);
                    addressFilled = true;
                }
            });

        } catch (IOException e) {
            // On IOException no field is written and addressFilled stays false, so the next resume
            // tries again.
            e.printStackTrace();
        }
        return thisLine;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // The request is sent only when valid() returns true; otherwise valid() has
                // already marked the first missing field or shown a toast.
                if (valid()) {
                    _funPickup();
                }
                break;
        }
    }

    /**
     * Checks contact name, pickup location, delivery name, phone, location and place in that
     * order, setting an error on the first empty one and returning false. Only when all six have
     * text does it look at the delivery district, returning true unless the placeholder is chosen.
     * With only the delivery phone empty, that field gets "Phone" and the district is never read.
     */
    private boolean valid() {
        if (etContactname.getText().toString().length() == 0) {
            etContactname.setError("Contact name");
        } else if (etPickupLocation.getText().toString().length() == 0) {
            etPickupLocation.setError("Location");
        } else if (etName_delivery.getText().toString().length() == 0) {
            etName_delivery.setError("Name");
        } else if (etPhone_delivery.getText().toString().length() == 0) {
            etPhone_delivery.setError("Phone");
        } else if (etLocation_delivery.getText().toString().length() == 0) {
            etLocation_delivery.setError("Location");
        } else if (etPlace_delivery.getText().toString().length() == 0) {
            etPlace_delivery.setError("Place");
        } else if (!etDistrict_delivery.getSelectedItem().toString().equalsIgnoreCase("Select District")) {
            return true;
        } else{
            Toast.makeText(getActivity(),"Select Delivery District",Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Shows the progress dialog, builds the form from the current field values and sends it
     * through pickup; the dialog stays up until a reply or failure arrives.
     */
    public void _funPickup() {
        showProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("customer_id", userId);
        builder.addFormDataPart("shop_id", shopId);
        // This form always sends type "1".
        builder.addFormDataPart("type", "1");
        builder.addFormDataPart("pname", etContactname.getText().toString());
        builder.addFormDataPart("pphone", etContactphone.getText().toString());
        builder.addFormDataPart("paddress", etPickupLocation.getText().toString());
        builder.addFormDataPart("pplace", etPickupPlace.getText().toString());
        // The pickup district is optional, so the placeholder is sent as an empty string.
        if (etPickupDistrict.getSelectedItem().toString().equalsIgnoreCase("Select District")) {
            builder.addFormDataPart("pdistrict", "");
        } else {
            builder.addFormDataPart("pdistrict", etPickupDistrict.getSelectedItem().toString());
        }
        builder.addFormDataPart("ppincode", etPickupPincode.getText().toString());
        builder.addFormDataPart("dname", etName_delivery.getText().toString());
        builder.addFormDataPart("dphone", etPhone_delivery.getText().toString());
        builder.addFormDataPart("daddress", etLocation_delivery.getText().toString());
        builder.addFormDataPart("dplace", etPlace_delivery.getText().toString());
        // Sent as it is, because valid() has already turned the placeholder away.
        builder.addFormDataPart("ddistrict", etDistrict_delivery.getSelectedItem().toString());
        builder.addFormDataPart("dpincode", etPincode_delivery.getText().toString());
        builder.addFormDataPart("remark", etRemarks.getText().toString());
        MultipartBody requestBody = builder.build();
        Call<loginPojo> call = apiClient.pickup(requestBody);

        call.enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        if (getActivity() != null) {
                            try {
                                // On success the back stack is popped, returning to the previous
                                // screen; an exception from the pop is swallowed after the toast.
                                Toast.makeText(getActivity(), "Successfully added", Toast.LENGTH_LONG).show();
                                getFragmentManager().popBackStackImmediate();
                            }catch (Exception e){

                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            // Status false shows the server's message and keeps the form filled
                            // for another try.
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<loginPojo> call, Throwable t) {
                // A network failure only dismisses the dialog, with no message; the form stays
                // filled.
                dismissProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        try {
            // Made once and reused; being cancelable, the user can close it before the reply, and
            // the reply is still handled.
            if (pDialog == null) {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }
                pDialog.show();

        } catch (Exception e) {

        }
    }

    private void dismissProgressDialog() {
        try {
            // Dismisses only a dialog that is showing, so a reply after the user cancelled it does
            // nothing here; exceptions from show or dismiss are ignored in both helpers.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
