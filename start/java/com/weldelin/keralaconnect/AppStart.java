/*
 * The app's start. Robolectric is the app's host here: this class does the host's part and no
 * more. It starts the backend stand-in, stands in for sign-in with the seeded user, gives the
 * device a location and its address, launches MainActivity and saves a picture of the screen.
 * Run it with the README's start command.
 */
package com.weldelin.keralaconnect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.weldelin.keralaconnect.Activity.MainActivity;
import com.weldelin.keralaconnect.Utils.PreferenceRequestHelper;
import com.weldelin.keralaconnect.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The seeded user that sign-in stands in for. */
    public static final String USER_ID = "1";
    /** The device's location: Thrissur, where the seed has its stores. */
    public static final double LATITUDE = 10.5276, LONGITUDE = 76.2144;

    /**
     * The host's part before the app opens; the backend stand-in it starts is returned.
     */
    public static BackendServer prepareHost() throws Exception {
        BackendServer backend = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(PreferenceRequestHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("userid", USER_ID).commit();

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);

        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Swaraj Round, Thrissur, Kerala 680001");
        address.setLocality("Thrissur");
        address.setPostalCode("680001");
        HostGeocoder.addresses.clear();
        HostGeocoder.addresses.add(address);

        // The platform creates the manifest's providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /** Draws the window's content into a PNG file. */
    public static void savePicture(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = prepareHost();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            File picture = new File("target/screen.png").getAbsoluteFile();
            savePicture(activity, picture);
            System.out.println("The app is open on its home screen; a picture of the screen: " + picture);
        } finally {
            backend.shutdown();
        }
    }
}
