/*
 * Lets the signed-in user change their password. The form fields are bound once when the view is
 * created, and a submit click runs the local checks; only if they pass is the change request sent
 * with the stored user id. The reply callback hides the spinner. On a success status it shows a
 * toast and pops this fragment off the back stack, and on a failure status it shows the server's
 * message instead. The user id is read from preferences at view creation, so it holds the value
 * stored at that moment.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.loginPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangepasswFragment extends Fragment implements View.OnClickListener{
    private PreferenceRequestHelper prefsObj ;
    private APIinterface apiClient ;
    private Button btnSubmit;
    private EditText etNew, etOld, etConfirm;
    private ProgressBar pgProgress;
    /**
     * Filled from the "userid" preference and stays "" when that key is absent; whatever it holds
     * is sent as is with the request.
     */
    private String userId="";

    public ChangepasswFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs once per view creation, and every later click relies on the fields that
        // Initialize_Components fills here.
        View view=inflater.inflate(R.layout.fragment_change_passwd,null);
        Initialize_Components(view);
        return view;
    }

    private void Initialize_Components(View view) {
        btnSubmit = view.findViewById(R.id.btnSubmit);
        etConfirm = view.findViewById(R.id.etConfirm);
        etNew = view.findViewById(R.id.etNew);
        etOld = view.findViewById(R.id.etOld);
        pgProgress = view.findViewById(R.id.pgProgress);

        // The API proxy is built here and reused for every submit from this view.
        apiClient = ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());
        userId=prefsObj.getStringValue("userid","");

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        switch (v.getId()) {
            case R.id.btnSubmit:
                if(valid()){
                    changepassword();
                }
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure, so at most one field gets an error
     * mark per click. For example, old "a", new "b", confirm "c" passes the first two checks and
     * fails the equality test, so only the confirm field is marked. An empty new password is
     * rejected earlier, so a match implies both new fields are non-empty.
     */
    private boolean valid() {
        if (etOld.getText().toString().length() == 0) {
            etOld.setError("Current Password");
        }else if (etNew.getText().toString().length() == 0) {
            etNew.setError("New Password");
        }else {
            if(etNew.getText().toString().equals(etConfirm.getText().toString())){
                return true;
            }else{
                etConfirm.setError("Password Mismatch");
            }
        }
        return false;
    }

    private void changepassword() {
        // The spinner is shown before the call, and both callbacks hide it again.
        pgProgress.setVisibility(View.VISIBLE);
        apiClient.changePassword(userId, etOld.getText().toString(), etNew.getText().toString()).enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                pgProgress.setVisibility(View.GONE);
                // A non-2xx reply only hides the spinner, with no message.
                if(response.isSuccessful()){
                    if(response.body().getStatus()){
                        // The fragment may have been detached while the request was in flight, so
                        // the activity is checked before showing any UI.
                        if(getActivity()!=null){
                            try {
                                Toast.makeText(getActivity(), "Password Changed", Toast.LENGTH_SHORT).show();
                                // Leaves the form by returning to the previous back-stack entry;
                                // any exception from the pop is swallowed after the toast is
                                // shown.
                                getFragmentManager().popBackStackImmediate();
                            } catch (Exception ignored) {

                            }
                        }
                    }else if(getActivity()!=null){
                        Toast.makeText(getActivity(),response.body().getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<loginPojo> call, Throwable t) {
                // A transport failure hides the spinner and shows no message, and the typed fields
                // stay for another try.
                pgProgress.setVisibility(View.GONE);
            }
        });

    }

}
