/*
 * Collects a delivery request for a shop and sends it as a multipart form with one photo. When the
 * screen resumes, a GPS fix is reverse-geocoded on a background thread, and its address, place and
 * pincode are posted back to the text fields; addressFilled then stops later resumes from
 * overwriting them. Tapping the photo area opens the media picker, whose result sets photopath and
 * a round preview. Tapping submit runs valid(), and then _purchaseItem compresses that photo
 * through compressImage and getFilename and posts the form. The pickup fields are sent empty and
 * the type as "2", and a success status pops the fragment off the back stack.
 */
package com.weldelin.keralaconnect.grocery.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.R;
import com.weldelin.keralaconnect.Utils.GPSTracker;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.grocery.pojo.loginPojo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;
import vn.tungdx.mediapicker.utils.MediaUtils;

public class PurchaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code passed to the picker and matched in onActivityResult to recognise its result.
     */
    private static final int REQUEST_MEDIA = 100;
    /**
     * Bounding box in pixels that compressImage fits the photo into.
     */
    private static final float maxHeight = 700.0f;
    private static final float maxWidth = 700.0f;
    private ProgressDialog pDialog;
    private EditText etPhone_delivery, etName_delivery, etLocation_delivery, etPlace_delivery, etPincode_delivery, etRemarks;
    private PreferenceRequestHelper prefsObj;
    private APIinterface apiClient;
    /**
     * Path of the picked photo; it stays "" until the picker returns, and each later pick replaces
     * it.
     */
    private String userId, photopath = "";
    private Button btnSubmit;
    private ImageView ivImage;
    /**
     * Sent as shop_id; stays "" only when the fragment has no arguments.
     */
    private String shopId = "";
    private LinearLayout ivPresc;
    private Spinner etDistrict_delivery;
    /**
     * Set by the runnable that getAddress posts to the view and read by the delayed task in
     * onResume; both run on the main thread.
     */
    private boolean addressFilled;

    public PurchaseFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The location is checked 100 ms after every resume. The address is looked up only until
            // it has filled location, place and pincode once, so edits the user made since then
            // stay. The lookup can wait on the network, so it runs off the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Captured by the background thread below, so that thread reads the
                    // coordinates of this same tracker.
                    GPSTracker gpsTracker = new GPSTracker(getActivity());

                    if (gpsTracker.canGetLocation()) {
                        if (!addressFilled) {
                            new Thread(new Runnable() {
                                public void run() {
                                    getAddress(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                                }
                            }).start();
                        }
                    } else {
                        // Shown again on every resume for which canGetLocation returns false.
                        gpsTracker.showSettingsAlert();
                    }

                }
            }, 100);

        } catch (Exception e) {
            // Only covers posting the task; exceptions thrown later inside the delayed run are not
            // caught here.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_request, null);

        if (getArguments() != null) {
            // Bundle.getString returns null if the key is missing, and that null replaces the ""
            // default.
            shopId = getArguments().getString("shopId");
        }
        Initialize_Components(rootView);

        return rootView;
    }

    private void Initialize_Components(View rootView) {
        ivImage = rootView.findViewById(R.id.ivImage);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        etLocation_delivery = rootView.findViewById(R.id.etLocation_delivery);
        etPlace_delivery = rootView.findViewById(R.id.etPlace_delivery);
        etDistrict_delivery = rootView.findViewById(R.id.etDistrict_delivery);
        etPincode_delivery = rootView.findViewById(R.id.etPincode_delivery);
        etRemarks = rootView.findViewById(R.id.etRemarks);
        etPhone_delivery = rootView.findViewById(R.id.etPhone_delivery);
        etName_delivery = rootView.findViewById(R.id.etName_delivery);

        ivPresc = rootView.findViewById(R.id.ivPresc);
        ivPresc.setOnClickListener(this);

        apiClient = ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());
        // "" when no user id is stored; it is sent as customer_id.
        userId = prefsObj.getStringValue("userid", "");

        // The spinner lists districts in order, so the "Select District" prompt comes first and is
        // selected by default; valid() rejects it.
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, districts);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etDistrict_delivery.setAdapter(aa);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives after the fragment has left its activity is dropped, since Glide
        // and the path lookups need the activity.
        if (getActivity() == null) {
            return;
        }
        // Other request codes and cancelled picks leave photopath and the preview unchanged.
        if (requestCode == REQUEST_MEDIA && resultCode == Activity.RESULT_OK) {
            ArrayList<MediaItem> itemArrayList = MediaPickerActivity.getMediaItemSelected(data);
            if (itemArrayList != null) {
                // Each item overwrites photopath, so if several came back only the last would be
                // uploaded; the picker is opened for a single photo.
                for (int i = 0; i < itemArrayList.size(); i++) {
                    if (getActivity() != null) {
                        addImages(itemArrayList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Uses the cropped file path when the item has a cropped URI; in both branches the preview
     * loads the original URI with a circular crop.
     */
    private void addImages(MediaItem item) {
        if (item.getUriCropped() == null) {
            photopath = item.getPathOrigin(getActivity());
            Glide.with(getActivity()).load(item.getUriOrigin().toString())
                    .apply(RequestOptions.circleCropTransform()).into(ivImage);
        } else {
            photopath = item.getPathCropped(getActivity());
            Glide.with(getActivity()).load(item.getUriOrigin().toString())
                    .apply(RequestOptions.circleCropTransform()).into(ivImage);
        }
    }

    // Scales the image down to fit 700x700, applies the EXIF rotation and saves it as JPEG
    public String compressImage(String filePath) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Reads only the dimensions into options; no pixels are decoded, so bmp is null at this
        // point.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // Width over height: below 1 means portrait and above 1 means landscape.
        float imgRatio = (float) actualWidth / actualHeight;
        // Images already within 700x700 keep their size, so 600x400 stays 600x400.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < 1) {
                // Portrait case: the height is fitted to 700 and the width scaled by the same
                // factor, so 1000x2000 gives 700/2000 = 0.35 and becomes 350x700.
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio <= 1) {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            } else {
                // Landscape case: the width is fitted to 700, so 1400x1000 gives 700/1400 = 0.5
                // and becomes 700x500.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            }
        }
        // The sample size makes the decoder produce a subsampled bitmap that is closer to the
        // target and uses less memory; the exact final size is set by the canvas scale below.
        options.inSampleSize = MediaUtils.calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16 * 1024];
        try {
            // After this decode, options.outWidth and outHeight hold the decoded, subsampled size,
            // which the ratios below use.
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            // RGB_565 stores 2 bytes per pixel and no alpha, so 700x500 takes 700,000 bytes.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // Maps the decoded size onto the target size; a decoded width of 1000 with a target of 700
        // gives 0.7.
        float ratioX = (float) actualWidth / options.outWidth;
        float ratioY = (float) actualHeight / options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred, and the scale about the centre stretches it to fill the
        // target. FILTER_BITMAP_FLAG smooths the scaling.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The source bitmap is released as soon as it has been drawn into scaledBitmap.
        if (bmp != null) {
            bmp.recycle();
        }
        try {
            // A missing orientation tag gives 0, which matches none of the cases below and leaves
            // the matrix as the identity.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            // Rebuilds the bitmap through the matrix; a 90 or 270 degree rotation swaps the
            // dimensions, so 700x500 becomes 500x700.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each call makes a new timestamped file, so the picked original is never overwritten.
        String compressedPath = getFilename();
        try (FileOutputStream out = new FileOutputStream(compressedPath)) {
            // JPEG at quality 80; a failed write is only printed, and the path is still returned.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressedPath;
    }

    public String getFilename() {
        // A folder named after the app's package under external storage, created along with any
        // missing parents on first use.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getApplicationContext().getPackageName() + "/Files/Compressed");
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is IMG_ followed by System.currentTimeMillis(), so two calls within the same
        // millisecond give the same path.
        String uriSting = "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return file.getAbsolutePath() + "/" + uriSting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The form is sent only when valid() passes; otherwise the first failing field shows
            // its error.
            case R.id.btnSubmit:
                if (valid()) {
                    _purchaseItem();
                }
                break;
            case R.id.ivPresc:
                // Replaces the process-wide VM policy with one that detects nothing before the
                // picker is opened.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Asks for one photo, with no crop and no fixed aspect ratio.
                MediaOptions options = new MediaOptions.Builder().setIsCropped(false).setFixAspectRatio(false)
                        .canSelectMultiPhoto(false).build();
                MediaPickerActivity.open(this, REQUEST_MEDIA, options);
                break;
        }
    }

    /**
     * Checks fields in order and stops at the first failure, so only one error shows at a time;
     * the pincode, remarks and photo are not required, and a field holding only spaces counts as
     * filled.
     */
    private boolean valid() {
        if (etName_delivery.getText().toString().length() == 0) {
            etName_delivery.setError("Name");
            return false;
        } else if (etPhone_delivery.getText().toString().length() == 0) {
            etPhone_delivery.setError("Phone");
            return false;
        } else if (etLocation_delivery.getText().toString().length() == 0) {
            etLocation_delivery.setError("Location");
            return false;
        } else if (etPlace_delivery.getText().toString().length() == 0) {
            etPlace_delivery.setError("Place");
            return false;
        } else if (etDistrict_delivery.getSelectedItem().toString().equalsIgnoreCase("Select District")){
            Toast.makeText(getActivity(), "Select District", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Relies on valid() having run, which makes sure the name, phone, location and place are
     * non-empty and a district is chosen.
     */
    private void _purchaseItem() {
        showProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("customer_id", userId);
        builder.addFormDataPart("shop_id", shopId);
        builder.addFormDataPart("type", "2");

        // The pickup part is sent blank because this form only collects the delivery side.
        builder.addFormDataPart("pname", "");
        builder.addFormDataPart("pphone", "");
        builder.addFormDataPart("paddress", "");
        builder.addFormDataPart("pplace", "");
        builder.addFormDataPart("pdistrict", "");
        builder.addFormDataPart("ppincode", "");

        builder.addFormDataPart("dname", etName_delivery.getText().toString());
        builder.addFormDataPart("dphone", etPhone_delivery.getText().toString());
        builder.addFormDataPart("daddress", etLocation_delivery.getText().toString());
        builder.addFormDataPart("dplace", etPlace_delivery.getText().toString());
        // Sends the district name as shown in the spinner, not its position.
        builder.addFormDataPart("ddistrict", etDistrict_delivery.getSelectedItem().toString());
        builder.addFormDataPart("dpincode", etPincode_delivery.getText().toString());
        builder.addFormDataPart("remark", etRemarks.getText().toString());
        // Any exception from compressing or reading the photo is caught here, so the form is still
        // sent, just without a photo part.
        try {
            String imgtopUpload = compressImage(photopath);
            File file = new File(imgtopUpload);
            // The part's file name is the generated IMG_ name of the compressed copy, not the
            // original file's name.
            builder.addFormDataPart("photo", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        } catch (Exception e) {
            e.printStackTrace();
        }

        MultipartBody requestBody = builder.build();
        // Asynchronous; both callbacks dismiss the dialog first.
        Call<loginPojo> call = apiClient.pickup(requestBody);
        call.enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A false status shows the server's message and keeps the form filled, so the
                    // user can correct it and submit again.
                    if (response.body().getStatus()) {
                        if (getActivity() != null) {
                            try {
                                Toast.makeText(getActivity(), "Successfully added", Toast.LENGTH_LONG).show();
                                // Pops this form off the back stack after the toast; an exception
                                // from the pop is swallowed.
                                getFragmentManager().popBackStackImmediate();

                            } catch (Exception e) {
                            }
                        }
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            // On a network failure only the dialog closes and the form stays filled with no
            // message; a non-2xx response likewise only closes the dialog.
            @Override
            public void onFailure(Call<loginPojo> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Created once and reused; exceptions while creating or showing it are ignored.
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
     * Only dismisses a dialog that is showing.
     */
    private void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Fills location, place and pincode from the first geocoder result, on the main thread. It
     * returns the full address line, or "" when the geocoder finds nothing or the lookup throws
     * IOException.
     */
    public String getAddress(double lat, double lng) {
        String cityName = "";
        String pincode = "";
        String fullAddress = "";
        try {
            // The returned text is in the device locale, and at most one result is asked for.
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            if (addresses == null || addresses.isEmpty()) {
                return fullAddress;
            }
            fullAddress = addresses.get(0).getAddressLine(0);
            cityName = addresses.get(0).getLocality();
            pincode = addresses.get(0).getPostalCode();

            // The values are copied into finals so the runnable can read them after this method
            // has returned.
            final String location = fullAddress, place = cityName, pin = pincode;
            // Posting to the view moves the field updates onto the main thread, where views may be
            // changed.
            etLocation_delivery.post(new Runnable() {
                public void run() {
                    etLocation_delivery.setText(location);
                    etPlace_delivery.setText(place);
                    etPincode_delivery.setText(pin);
                    addressFilled = true;
                }
            });
        } catch (IOException e) {
            // Only IOException is caught; the fields stay as they were and addressFilled stays
            // false, so the next resume tries again.
            e.printStackTrace();
        }
        return fullAddress;
    }

    /**
     * The first entry is the prompt that valid() rejects; the rest are the names sent as
     * ddistrict.
     */
    String[] districts = {"Select District",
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
            "Kasaragod"};
}
