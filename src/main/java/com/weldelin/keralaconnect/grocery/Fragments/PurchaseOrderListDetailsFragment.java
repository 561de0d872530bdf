/*
 * Shows the details of one placed order. When the fragment arguments carry an order id, it is sent
 * to the order API through Retrofit, and the first returned order detail fills the text views and
 * the image. A progress dialog opens before the request and closes on both response and failure.
 * Text fields with an empty value are hidden rather than left blank, and the photo URL is kept so
 * that tapping the image opens it full screen.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.OrderDetail;
import com.weldelin.keralaconnect.grocery.pojo.OrderdItems;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseOrderListDetailsFragment extends Fragment {
    private TextView tvName,tvPlace,tvremarks,tvTime,btnCancel,tvDPincode,tvDDistrict,tvDAddress,tvAddress,tvDPhone;
    private ImageView ivPresc;

    /**
     * Stays empty until a response supplies the photo. The click handler opens the full image only
     * when this is non-empty, so taps before loading do nothing.
     */
    private String imageUrl="";
    private Button btnDirection;
    private String orderId,userId;
    private ProgressDialog pDialog;
    private APIinterface apiClient;
    private PreferenceRequestHelper prefsObj;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_purchase_orderdetails,
                null);
        tvremarks=rootView.findViewById(R.id.tvremarks);
        tvName=rootView.findViewById(R.id.tvdeliveryName);
        tvPlace=rootView.findViewById(R.id.tvdliveryPlace);
        tvTime=rootView.findViewById(R.id.tvdeliveryTime);
        btnCancel=rootView.findViewById(R.id.btnCancel);
        tvDPincode=rootView.findViewById(R.id.tvDPincode);
        tvDDistrict=rootView.findViewById(R.id.tvDDistrict);
        tvDAddress=rootView.findViewById(R.id.tvDAddress);
        tvDPhone=rootView.findViewById(R.id.tvDPhone);
        ivPresc=rootView.findViewById(R.id.ivPresc);

        // Created each time the view is built. getOrderDetails uses it, so it has to be set before
        // the fetch below runs.
        apiClient = ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());
        userId = prefsObj.getStringValue("userid","");

        // Without arguments no request is made, and every view keeps its layout default.
        if (getArguments() != null) {

            orderId=getArguments().getString("orderId");
            getOrderDetails();
        }
        ivPresc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!"".equals(imageUrl)) {
                    Fullimage fullimage=new Fullimage();
                    Bundle bundle=new Bundle();
                    bundle.putString("image",imageUrl);
                    fullimage.setArguments(bundle);
                    // Replaces fl_container with Fullimage and adds the transaction to the back
                    // stack, so Back returns to this order screen.
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_container, fullimage)
                            .addToBackStack("")
                            .commit();
                }
            }
        });

        return rootView;
    }

    /**
     * Fetches the detail for orderId asynchronously. Retrofit delivers the callbacks on the main
     * thread, so they can touch views directly. apiClient and all views must already be assigned,
     * as onCreateView does before calling this.
     */
    public void getOrderDetails(){
        showProgressDialog();

        Call<OrderdItems> call = apiClient.getOrderPlacedByOrderid(orderId);
        call.enqueue(new Callback<OrderdItems>() {
            @Override
            public void onResponse(Call<OrderdItems> call, Response<OrderdItems> response) {
                dismissProgressDialog();
                // A non-2xx HTTP response goes to the else branch and shows a toast. A 2xx
                // response whose status is false shows nothing and no toast.
                if (response.isSuccessful()) {

                    if(response.body().getStatus()){
                        // The fragment may have been detached while the request ran; in that case
                        // the views are left untouched.
                        if(getActivity() != null){
                            // Only the first entry of the details list is read, so the list must
                            // hold at least one entry. Each empty d-field hides its view: for
                            // example, a dName of "" sets tvName to GONE.
                            if(!"".equals(response.body().getOrderDetails().get(0).getDName())) {
                                tvName.setText(response.body().getOrderDetails().get(0).getDName());
                            }else{
                                tvName.setVisibility(View.GONE);
                            }
                            if(!"".equals(response.body().getOrderDetails().get(0).getDPlace())) {
                                tvPlace.setText(response.body().getOrderDetails().get(0).getDPlace());
                            }else{
                                tvPlace.setVisibility(View.GONE);
                            }
                            if(!"".equals(response.body().getOrderDetails().get(0).getDAddress())) {
                                tvDAddress.setText(response.body().getOrderDetails().get(0).getDAddress());
                            }else{
                                tvDAddress.setVisibility(View.GONE);
                            }
                            if(!"".equals(response.body().getOrderDetails().get(0).getDPhone())) {
                                tvDPhone.setText(response.body().getOrderDetails().get(0).getDPhone());
                            }else{
                                tvDPhone.setVisibility(View.GONE);
                            }
                            if(!"".equals(response.body().getOrderDetails().get(0).getDDistrict())) {
                                tvDDistrict.setText(response.body().getOrderDetails().get(0).getDDistrict());
                            }else{
                                tvDDistrict.setVisibility(View.GONE);
                            }
                            // Unlike the other fields, TextUtils.isEmpty also counts null as
                            // empty, so both null and "" hide the view. A pincode of "682001"
                            // shows as "Pin 682001".
                            if(!TextUtils.isEmpty(response.body().getOrderDetails().get(0).getDPincode())) {
                                tvDPincode.setText("Pin "+response.body().getOrderDetails().get(0).getDPincode());
                            }else{
                                tvDPincode.setVisibility(View.GONE);
                            }

                            // An empty remark leaves tvremarks visible with its layout text
                            // instead of hiding it.
                            if(!"".equals(response.body().getOrderDetails().get(0).getRemark())) {
                                tvremarks.setText(response.body().getOrderDetails().get(0).getRemark());
                            }
                            if(!"".equals(response.body().getOrderDetails().get(0).getPhoto())) {
                                Picasso.get().load(response.body().getOrderDetails().get(0).getPhoto()).into(ivPresc);
                            }
                            // Stored even when empty, which keeps the image click from opening
                            // anything.
                            imageUrl=response.body().getOrderDetails().get(0).getPhoto();
                        }

                    }
                } else {
                    if(getActivity() != null){
                        Toast.makeText(getActivity(),"There is some problem.Try again",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<OrderdItems> call, Throwable t) {
                // A network or conversion failure only closes the dialog; no message is shown.
                dismissProgressDialog();

            }
        });

    }

    /**
     * Creates the dialog once and reuses it on later calls. It is cancelable, so the user can
     * close it with Back. Any exception thrown while creating or showing it is ignored.
     */
    private void showProgressDialog() {
        try{
            if (pDialog == null) {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
            }
            pDialog.show();
        }catch(Exception e){}
    }

    /**
     * Dismisses only while the dialog is showing, so a second call, or a call before show, does
     * nothing. Exceptions are ignored here too.
     */
    private void dismissProgressDialog() {
        try{
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }catch(Exception e){}
    }
}
