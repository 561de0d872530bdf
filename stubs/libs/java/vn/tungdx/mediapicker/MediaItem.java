/*
 * Stand-in for the media picker library's picked item (no registry here serves that library):
 * a picture from the platform's picker, readable as a file.
 */
package vn.tungdx.mediapicker;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaItem {
    private final Uri uriOrigin;

    public MediaItem(Uri uriOrigin) {
        this.uriOrigin = uriOrigin;
    }

    public Uri getUriOrigin() {
        return uriOrigin;
    }

    /** The platform's picker does not crop, so there is no cropped picture. */
    public Uri getUriCropped() {
        return null;
    }

    public String getPathCropped(Context context) {
        return null;
    }

    /**
     * The picture's file path. A content: picture is first copied to the app's cache; null when it
     * cannot be read.
     */
    public String getPathOrigin(Context context) {
        if ("file".equals(uriOrigin.getScheme())) {
            return uriOrigin.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uriOrigin);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
