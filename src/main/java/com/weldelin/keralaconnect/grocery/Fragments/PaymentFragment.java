/*
 * Shows the payment options a shop accepts and lets the user copy their codes. getPaymentdetails
 * asks the shop API for the modes of the shop given in the "shopid" argument. For each returned
 * entry whose provider is exactly "Paytm", "Google Pay" or "PhonePe", it reveals that provider's
 * section, loads its QR image with Glide and puts its UPI code in a text view. Each of the three
 * copy buttons places the text of one of those views on the clipboard.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClientShop;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.payment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends Fragment implements View.OnClickListener {
    private ProgressBar pgProgress;
    private APIinterface apiClient;
    private PreferenceRequestHelper prefsObj;
    /**
     * Empty unless the arguments carry "shopid"; passed as it is to getPaymentModeByShopId.
     */
    private String shopid="";
    /**
     * Each section pairs with one image, code view and copy button: Paytm uses image1, etpaytm and
     * btnsubmit; Google Pay uses image2, etgpay and btnsubmit1; PhonePe uses image3, etphonepay
     * and btnsubmit2.
     */
    private LinearLayout llphonepay,llgpay,llpaytm;
    private ImageView image1,image2,image3;
    private TextView tvImage1,tvImage2,tvImage3;
    private TextView etpaytm, etgpay,etphonepay;
    private Button btnsubmit,btnsubmit1,btnsubmit2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, null);
        if (getArguments() != null) {
            shopid = getArguments().getString("shopid");
        }

        llphonepay=view.findViewById(R.id.llphonepay);
        llgpay=view.findViewById(R.id.llgpay);
        llpaytm=view.findViewById(R.id.llpaytm);
        pgProgress = view.findViewById(R.id.pgProgress);
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        tvImage1 = view.findViewById(R.id.tvImage1);
        tvImage2 = view.findViewById(R.id.tvImage2);
        tvImage3 = view.findViewById(R.id.tvImage3);
        etpaytm = view.findViewById(R.id.etpaytm);
        btnsubmit = view.findViewById(R.id.btnsubmit);
        etgpay = view.findViewById(R.id.etgpay);
        btnsubmit1 = view.findViewById(R.id.btnsubmit1);
        etphonepay = view.findViewById(R.id.etphonepay);
        btnsubmit2 = view.findViewById(R.id.btnsubmit2);
        btnsubmit.setOnClickListener(this);
        btnsubmit1.setOnClickListener(this);
        btnsubmit2.setOnClickListener(this);
        tvImage1.setOnClickListener(this);
        tvImage2.setOnClickListener(this);
        tvImage3.setOnClickListener(this);
        // Payment modes come from the ApiClientShop client, not the ApiClient the order and pickup
        // screens use.
        apiClient = ApiClientShop.getClient().create(APIinterface.class);

        prefsObj = new PreferenceRequestHelper(getActivity());
        // Runs after pgProgress and apiClient are set, since the request and its callback use
        // both.
        getPaymentdetails();


        return view;
    }

    private void getPaymentdetails() {
        pgProgress.setVisibility(View.VISIBLE);
        Call<payment> call = apiClient.getPaymentModeByShopId(shopid);
        call.enqueue(new Callback<payment>() {
            @Override
            public void onResponse(Call<payment> call, Response<payment> response) {
                // Hidden on every reply; an unsuccessful HTTP code or status false leaves every
                // section as the layout has it, with no message.
                pgProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        if (getActivity() != null) {
                            try {
                                // Providers are matched case-sensitively, so any other name or
                                // spelling is skipped. If two entries share a provider, the later
                                // one's QR and code replace the earlier one's in the same views.
                                for (int i=0;i<response.body().getData().size();i++){
                                    if(response.body().getData().get(i).getProvider().equals("Paytm")){
                                        llpaytm.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity())
                                                .load(response.body().getData().get(i).getQrCode())
                                                .into(image1);
                                        etpaytm.setText(response.body().getData().get(i).getUpi_code());
                                    }else   if(response.body().getData().get(i).getProvider().equals("Google Pay")){
                                        llgpay.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity())
                                                .load(response.body().getData().get(i).getQrCode())
                                                .into(image2);
                                        etgpay.setText(response.body().getData().get(i).getUpi_code());
                                    }else   if(response.body().getData().get(i).getProvider().equals("PhonePe")){
                                        llphonepay.setVisibility(View.VISIBLE);
                                        Glide.with(getActivity())
                                                .load(response.body().getData().get(i).getQrCode())
                                                .into(image3);
                                        etphonepay.setText(response.body().getData().get(i).getUpi_code());
                                    }
                                }
                            }catch (Exception e){

                            }

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<payment> call, Throwable t) {
                // A network failure only hides the spinner; no message is shown.
                pgProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btnsubmit:
                // Copies whatever the code view holds, which is empty when that provider was not
                // returned.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // "label" is only the clip's description; the code text is what gets pasted.
                ClipData clip = ClipData.newPlainText("label", etpaytm.getText().toString());
                clipboard.setPrimaryClip(clip);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btnsubmit1:
                ClipboardManager clipboard1 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip1 = ClipData.newPlainText("label", etgpay.getText().toString());
                clipboard1.setPrimaryClip(clip1);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnsubmit2:
                ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip2 = ClipData.newPlainText("label", etphonepay.getText().toString());
                clipboard2.setPrimaryClip(clip2);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:break;
        }
    }

}
