/*
 * Stand-in for the media picker library's image helper (no registry here serves that library).
 */
package vn.tungdx.mediapicker.utils;

import android.graphics.BitmapFactory;

public class MediaUtils {

    /**
     * The largest power of two by which the picture in options can be sampled and still be at
     * least reqWidth wide and reqHeight high.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
