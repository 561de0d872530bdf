/*
 * Drives the pickup and purchase order forms the way a user would. A store is chosen from the
 * list, and the delivery fields are filled partly by the geocoder and partly by typing. The form
 * is submitted, and the newest order is then opened from the orders screen to check what its
 * details show. The GeocoderOnThread shadow, installed by @Config, answers getFromLocation with a
 * copy of the shared HostGeocoder.addresses list and records the calling thread, so tests can
 * check that the lookup ran off the main thread or wait for it to happen. Other tests submit empty
 * forms to see which field is marked first, and call PurchaseFragment.compressImage directly to
 * check the size of what it writes.
 */
package com.weldelin.keralaconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.weldelin.keralaconnect.Interface.APIinterface;
import com.weldelin.keralaconnect.Interface.ApiClient;
import com.weldelin.keralaconnect.grocery.Fragments.Fullimage;
import com.weldelin.keralaconnect.grocery.Fragments.ListFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PickupFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PickupOrderListDetailsFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PurchaseFragment;
import com.weldelin.keralaconnect.grocery.Fragments.PurchaseOrderListDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@Config(shadows = OrderFormsTest.GeocoderOnThread.class)
public class OrderFormsTest extends AppTestBase {
    /**
     * Same text as the address line AppStart.prepareHost puts into HostGeocoder.addresses; the
     * forms copy it into the delivery location field.
     */
    private static final String ADDRESS = "Swaraj Round, Thrissur, Kerala 680001";
    private static final String TYPED = "Near the temple";
    /**
     * Position picked in the delivery district spinner; the pickup test expects the order details
     * to show Thrissur for it.
     */
    private static final int THRISSUR = 8;

    /** The host's geocoder, noting the thread that asked it last. */
    @Implements(Geocoder.class)
    public static class GeocoderOnThread {
        /**
         * Written on whatever thread calls the geocoder and read on the test thread, hence
         * volatile; a test resets it to null to wait for a fresh lookup.
         */
        static volatile Thread lookupThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            lookupThread = Thread.currentThread();
            // A new list each call, so a caller changing the result leaves HostGeocoder.addresses
            // as it is; an empty shared list gives the forms no address to fill in.
            return new ArrayList<>(HostGeocoder.addresses);
        }
    }

    /** Opens the store list by pincode and chooses its first store. */
    private void chooseFirstStore(int choice) throws Exception {
        // The saved pincode makes the store list load by it, so row 0 is a known store.
        savePreference("pincode", "680001");
        tap(choice);
        row(loadedList(R.id.rvGrocerylist), 0).performClick();
        // The form fills its delivery location from the geocoder; once the field equals ADDRESS,
        // the lookup has run and recorded its thread.
        waitUntil(() -> ADDRESS.equals(text(R.id.etLocation_delivery)));
        // The lookup must not have run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), GeocoderOnThread.lookupThread);
    }

    /**
     * Fills the delivery fields the geocoder does not: name, phone and district. Location and
     * place keep what the geocoder or the test put there.
     */
    private void fillDelivery() {
        type(R.id.etName_delivery, "Asha");
        type(R.id.etPhone_delivery, "9876543210");
        ((Spinner) view(R.id.etDistrict_delivery)).setSelection(THRISSUR);
    }

    /**
     * Waits for the store list to replace the form, then checks the success toast.
     */
    private void submitAndWaitForTheList() throws Exception {
        tap(R.id.btnSubmit);
        waitUntil(() -> screen() instanceof ListFragment);
        assertEquals("Successfully added", ShadowToast.getTextOfLatestToast());
    }

    /** From the store list back home, then the tab's newest order, until its details show. */
    private void openNewestOrder(int tab, int field, String value) throws Exception {
        activity.onBackPressed();
        tap(tab);
        row(loadedList(R.id.rvOrders), 0).performClick();
        // The details show up some time after the click, so this polls for one known field instead
        // of asserting at once.
        waitUntil(() -> value.equals(text(field)));
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    @Test
    public void bookedPickupShowsUnderPickupOrdersWithWhatWasTyped() throws Exception {
        // Place and pincode come prefilled, matching the locality and postal code prepareHost
        // gives the geocoder's address.
        chooseFirstStore(R.id.ivPickup);
        assertEquals("Thrissur", text(R.id.etPlace_delivery));
        assertEquals("680001", text(R.id.etPincode_delivery));
        // Replaces ADDRESS with TYPED; the details must show TYPED, not the geocoded line.
        type(R.id.etLocation_delivery, TYPED);
        // A pause and resume must leave the typed location in place: the details below still
        // expect TYPED.
        controller.pause().resume();
        idle();
        type(R.id.etContactname, "Ravi");
        type(R.id.etPickupLocation, "Post Office Road");
        type(R.id.etPickupPincode, "680002");
        type(R.id.etRemarks, "Fragile");
        fillDelivery();
        submitAndWaitForTheList();

        // The contact name marks the pickup order's details as loaded.
        openNewestOrder(R.id.tvPickupOrders, R.id.tvName, "Ravi");
        assertTrue(screen() instanceof PickupOrderListDetailsFragment);
        assertEquals("Post Office Road", text(R.id.tvAddress));
        // The details show pincodes with a "Pin " prefix.
        assertEquals("Pin 680002", text(R.id.tvPincode));
        assertEquals("Asha", text(R.id.tvdeliveryName));
        assertEquals(TYPED, text(R.id.tvDAddress));
        assertEquals("Thrissur", text(R.id.tvDDistrict));
        assertEquals("Pin 680001", text(R.id.tvDPincode));
        assertEquals("Fragile", text(R.id.tvremarks));
        // Left empty: the contact phone, the pickup place, and the district left at its placeholder.
        assertEquals(View.GONE, visibility(R.id.tvPhone));
        assertEquals(View.GONE, visibility(R.id.tvPlace));
        assertEquals(View.GONE, visibility(R.id.tvDistrict));
        assertEquals(View.GONE, visibility(R.id.llbtn));
    }

    @Test
    public void purchaseSendsItsPhotoCompressedToFit700AndTheDetailsOpenItFullScreen() throws Exception {
        // Purchase flow: the photo is picked through the system content chooser.
        chooseFirstStore(R.id.ivPurchase);
        type(R.id.etLocation_delivery, TYPED);
        tap(R.id.ivPresc);
        // The activity is paused before the result arrives and resumed after it, as happens while
        // the chooser covers it.
        controller.pause();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Portrait 1400x2100 with no EXIF orientation, so only scaling applies. The long side 2100
        // becomes 700, and 1400 becomes 1400/3 = 466.67, which the check below expects as 466.
        File picture = jpeg(1400, 2100, 0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        controller.resume();
        // The preview holds a BitmapDrawable once the picked file has been decoded.
        waitUntil(() -> ((ImageView) view(R.id.ivImage)).getDrawable() instanceof BitmapDrawable);
        fillDelivery();
        submitAndWaitForTheList();

        // The photo URL is read back through the app's API client and then downloaded with a plain
        // OkHttp call, so the size checked is that of the stored bytes.
        String photo = ApiClient.getClient().create(APIinterface.class).getOrderPlacedByOrderid("1")
                .execute().body().getOrderDetails().get(0).getPhoto();
        byte[] received = new OkHttpClient().newCall(new Request.Builder().url(photo).build()).execute().body().bytes();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Bounds-only decoding reads the type and size without building the bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(received, 0, received.length, size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(466, size.outWidth);
        assertEquals(700, size.outHeight);

        openNewestOrder(R.id.tvPurchaseOrders, R.id.tvdeliveryName, "Asha");
        assertTrue(screen() instanceof PurchaseOrderListDetailsFragment);
        assertEquals(TYPED, text(R.id.tvDAddress));
        assertEquals("Pin 680001", text(R.id.tvDPincode));
        // No remark was typed, so the details fall back to this text.
        assertEquals("No remarks", text(R.id.tvremarks));
        // The details load the order's photo into ivPresc; tapping it opens Fullimage, which loads
        // the photo again into its own ivImage.
        waitUntil(() -> ((ImageView) view(R.id.ivPresc)).getDrawable() instanceof BitmapDrawable);
        tap(R.id.ivPresc);
        assertTrue(screen() instanceof Fullimage);
        waitUntil(() -> ((ImageView) view(R.id.ivImage)).getDrawable() != null);
    }

    /**
     * Puts the form straight into the container, skipping the store list. commitNow attaches it
     * before idle runs the main looper's pending work, so its views exist when the caller looks
     * them up.
     */
    private Fragment show(Fragment form) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, form).commitNow();
        idle();
        return form;
    }

    /**
     * Submits once per field. Each submit must mark only the field at that index, with the
     * matching error text, while the next field still has none; typing x into the field lets the
     * next submit reach the following one. With every field filled, only the district at its
     * placeholder stops the submit, and that is reported as a toast.
     */
    private void assertFirstMissingFieldMarked(int[] fields, String[] errors, String districtToast) {
        for (int i = 0; i < fields.length; i++) {
            tap(R.id.btnSubmit);
            assertEquals(errors[i], ((EditText) view(fields[i])).getError());
            if (i + 1 < fields.length) {
                // Only the next field is checked, not every later one.
                assertNull(((EditText) view(fields[i + 1])).getError());
            }
            type(fields[i], "x");
        }
        tap(R.id.btnSubmit);
        assertEquals(districtToast, ShadowToast.getTextOfLatestToast());
        ((Spinner) view(R.id.etDistrict_delivery)).setSelection(0);
    }

    @Test
    public void formsMarkTheFirstMissingFieldThenAskForTheDistrict() throws Exception {
        HostGeocoder.addresses.clear(); // the geocoder knows no address here: the fields stay empty
        show(new PickupFragment());
        // The pickup form checks its pickup fields first, then the delivery ones, and its toast
        // names the delivery district.
        assertFirstMissingFieldMarked(
                new int[]{R.id.etContactname, R.id.etPickupLocation, R.id.etName_delivery, R.id.etPhone_delivery, R.id.etLocation_delivery, R.id.etPlace_delivery},
                new String[]{"Contact name", "Location", "Name", "Phone", "Location", "Place"}, "Select Delivery District");
        // A failed submit leaves the form on screen.
        assertTrue(screen() instanceof PickupFragment);

        // Reset so the wait below sees the purchase form's own lookup, not the pickup form's.
        GeocoderOnThread.lookupThread = null;
        show(new PurchaseFragment());
        // The purchase form has only delivery fields and a shorter district toast.
        assertFirstMissingFieldMarked(
                new int[]{R.id.etName_delivery, R.id.etPhone_delivery, R.id.etLocation_delivery, R.id.etPlace_delivery},
                new String[]{"Name", "Phone", "Location", "Place"}, "Select District");
        assertTrue(screen() instanceof PurchaseFragment);
        waitUntil(() -> GeocoderOnThread.lookupThread != null);
        // Waits up to five seconds for that lookup thread to end, so it does not outlive the test.
        GeocoderOnThread.lookupThread.join(5000);
    }

    /** A picture of the given size, with the given EXIF orientation (0 for none). */
    private File jpeg(int width, int height, int orientation) throws Exception {
        File file = new File(activity.getCacheDir(), width + "x" + height + "-" + orientation + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file with the orientation tag.
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * compressImage returns the path of its output. Only the bounds are decoded, and width and
     * height are compared as one "WxH" string, so a failure shows both.
     */
    private void assertCompressedSize(PurchaseFragment form, File picture, int width, int height) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(form.compressImage(picture.getPath()), size);
        assertEquals(width + "x" + height, size.outWidth + "x" + size.outHeight);
    }

    /**
     * The long side becomes 700 and the ratio is kept: 2100x1400 gives 700x466 (1400/3 = 466.67).
     * 1000x1000 gives 700x700, and 300x200, already under 700, is kept as it is.
     */
    @Test
    public void compressImageFitsTheLongSideTo700AndTurnsByTheExifOrientation() throws Exception {
        PurchaseFragment form = (PurchaseFragment) show(new PurchaseFragment());
        assertCompressedSize(form, jpeg(2100, 1400, 0), 700, 466);
        assertCompressedSize(form, jpeg(1000, 1000, 0), 700, 700);
        assertCompressedSize(form, jpeg(300, 200, 0), 300, 200);
        // EXIF orientation 6 means turned 90 degrees clockwise, so the 1400x2100 picture is turned
        // to 2100x1400 and then scaled to 700x466.
        assertCompressedSize(form, jpeg(1400, 2100, 6), 700, 466);
    }
}
