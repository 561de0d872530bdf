/*
 * Shows one pickup order: the order id comes from the fragment arguments, getOrderDetails fetches
 * that order through the Retrofit API, and the first entry of the returned details fills a pickup
 * block (the P fields) and a delivery block (the D fields). The progress dialog is shown before
 * the request and dismissed in both callbacks, so pDialog is the state shared between them. The
 * views must be bound in onCreateView before getOrderDetails runs, which is why the fetch starts
 * only at the end of that method.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.OrderdItems;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PickupOrderListDetailsFragment extends Fragment {
    TextView btnCancel, btnDelivery, btnLocation;
    /**
     * Created lazily on the first show and reused for later requests, so a second fetch does not
     * create a second dialog.
     */
    private ProgressDialog pDialog;
    private PreferenceRequestHelper prefsObj;
    private APIinterface apiClient;
    private String userId;
    private LinearLayout llbtn;
    private TextView tvName, tvPlace, tvPincode, tvDistrict, tvAddress, tvPhone, tvTime, tvDAddress, tvDPincode, tvDDistrict, tvDPhone;
    private TextView tvdliveryPlace, tvdeliveryName, tvdeliveryTime, tvremarks;
    /**
     * Stays "" when the fragment has no arguments, and in that case no request is made with it.
     */
    private String orderId = "";
    private Button btnDirection;

    public PickupOrderListDetailsFragment() {
    }

    /**
     * Binds every view first, then sets up the API client and user id, then starts the fetch; the
     * same inflated root is returned whether or not a fetch began.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pickup_orderdetails, null);

        tvremarks = rootView.findViewById(R.id.tvremarks);
        tvName = rootView.findViewById(R.id.tvName);
        tvPlace = rootView.findViewById(R.id.tvPlace);
        tvPincode = rootView.findViewById(R.id.tvPincode);
        tvDistrict = rootView.findViewById(R.id.tvDistrict);
        tvAddress = rootView.findViewById(R.id.tvAddress);
        tvPhone = rootView.findViewById(R.id.tvPhone);
        tvDPincode = rootView.findViewById(R.id.tvDPincode);
        tvDDistrict = rootView.findViewById(R.id.tvDDistrict);
        tvDAddress = rootView.findViewById(R.id.tvDAddress);
        tvDPhone = rootView.findViewById(R.id.tvDPhone);
        llbtn = rootView.findViewById(R.id.llbtn);
        // The action row is hidden on this screen, so the three buttons looked up below stay out
        // of view whatever their own visibility.
        llbtn.setVisibility(View.GONE);
        tvTime = rootView.findViewById(R.id.tvTime);
        tvdeliveryName = rootView.findViewById(R.id.tvdeliveryName);
        tvdliveryPlace = rootView.findViewById(R.id.tvdliveryPlace);
        tvdeliveryTime = rootView.findViewById(R.id.tvdeliveryTime);

        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnDelivery = rootView.findViewById(R.id.btnDelivery);
        btnLocation = rootView.findViewById(R.id.btnLocation);

        // Each fragment builds its own service from the shared client; getOrderDetails sends its
        // request through it.
        apiClient = ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());
        // Falls back to "" when no user id is stored.
        userId = prefsObj.getStringValue("userid", "");

        // Without arguments no request is made and every text view keeps its layout text.
        if (getArguments() != null) {
            // Bundle.getString gives null when the key is absent, and that null is passed on to
            // the API call unchanged.
            orderId = getArguments().getString("orderId");

            getOrderDetails();
        }

        return rootView;
    }

    /**
     * Sends the order id asynchronously; Retrofit on Android delivers the callback on the main
     * thread, so onResponse can set the views directly.
     */
    public void getOrderDetails() {
        showProgressDialog();
        Call<OrderdItems> call = apiClient.getOrderPlacedByOrderid(orderId);
        call.enqueue(new Callback<OrderdItems>() {
            @Override
            public void onResponse(Call<OrderdItems> call, Response<OrderdItems> response) {
                // Dismissed first, so the dialog closes whether the body is then used, rejected by
                // its status, or the response is a non-2xx code.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A false status ends here quietly: no toast is shown and the views stay as
                    // inflated.
                    if (response.body().getStatus()) {
                        // Keeps the views from being filled after the fragment has left its
                        // activity while the call was in flight.
                        if (getActivity() != null) {
                            // Each field follows the same rule: an empty string hides its view. A
                            // null value is not equal to "", so it goes to setText instead of
                            // hiding the view, except for the pin codes, which null hides too.
                            if (!"".equals(response.body().getOrderDetails().get(0).getPName())) {
                                tvName.setText(response.body().getOrderDetails().get(0).getPName());
                            } else
                                tvName.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getPAddress())) {
                                tvAddress.setText(response.body().getOrderDetails().get(0).getPAddress());
                            } else
                                tvAddress.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getPPlace())) {
                                tvPlace.setText(response.body().getOrderDetails().get(0).getPPlace());
                            } else
                                tvPlace.setVisibility(View.GONE);

                            if (!"".equals(response.body().getOrderDetails().get(0).getPPhone())) {
                                tvPhone.setText(response.body().getOrderDetails().get(0).getPPhone());
                            } else
                                tvPhone.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getPDistrict())) {
                                tvDistrict.setText(response.body().getOrderDetails().get(0).getPDistrict());
                            } else
                                tvDistrict.setVisibility(View.GONE);
                            // TextUtils.isEmpty treats null and "" alike, so either hides the
                            // view; otherwise "Pin " is prefixed, so 682001 shows as "Pin 682001".
                            if (!TextUtils.isEmpty(response.body().getOrderDetails().get(0).getPPincode())) {
                                tvPincode.setText("Pin " + response.body().getOrderDetails().get(0).getPPincode());
                            } else
                                tvPincode.setVisibility(View.GONE);

                            if (!"".equals(response.body().getOrderDetails().get(0).getDName())) {
                                tvdeliveryName.setText(response.body().getOrderDetails().get(0).getDName());
                            } else
                                tvdeliveryName.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getDAddress())) {
                                tvDAddress.setText(response.body().getOrderDetails().get(0).getDAddress());
                            } else
                                tvDAddress.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getDPlace())) {
                                tvdliveryPlace.setText(response.body().getOrderDetails().get(0).getDPlace());
                            } else
                                tvdliveryPlace.setVisibility(View.GONE);

                            if (!"".equals(response.body().getOrderDetails().get(0).getDPhone())) {
                                tvDPhone.setText(response.body().getOrderDetails().get(0).getDPhone());
                            } else
                                tvDPhone.setVisibility(View.GONE);
                            if (!"".equals(response.body().getOrderDetails().get(0).getDDistrict())) {
                                tvDDistrict.setText(response.body().getOrderDetails().get(0).getDDistrict());
                            } else
                                tvDDistrict.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(response.body().getOrderDetails().get(0).getDPincode())) {
                                tvDPincode.setText("Pin " + response.body().getOrderDetails().get(0).getDPincode());
                            } else
                                tvDPincode.setVisibility(View.GONE);
                            // Unlike the other fields, the remark has no else branch, so an empty
                            // remark leaves the view visible with its layout text.
                            if (!"".equals(response.body().getOrderDetails().get(0).getRemark())) {
                                tvremarks.setText(response.body().getOrderDetails().get(0).getRemark());
                            }
                        }
                    }
                } else {
                    // Any non-2xx response gets a generic toast, again only while the fragment is
                    // attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "There is some problem.Try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A network or parse failure only closes the dialog; the user sees no message and the
            // views keep their layout text.
            @Override
            public void onFailure(Call<OrderdItems> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Exceptions from building or showing the dialog are swallowed, so a dialog problem never
     * stops the request that follows.
     */
    private void showProgressDialog() {
        try {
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

    /**
     * Checks isShowing, so a dismiss when no dialog is showing, for example after the user
     * cancelled it, does nothing.
     */
    private void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
