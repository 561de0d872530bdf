/*
 * Stand-in for the media picker library's picker screen (no registry here serves that library):
 * it hands the choice to the platform's image picker and reads back what was picked.
 */
package vn.tungdx.mediapicker.activities;

import android.content.ClipData;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity {

    /** Opens the platform's image picker; its result comes to the fragment's onActivityResult. */
    public static void open(Fragment fragment, int requestCode, MediaOptions options) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.canSelectMultiPhoto());
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The pictures in a picker's result, or null when there is no result. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        if (data == null) {
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                items.add(new MediaItem(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            items.add(new MediaItem(data.getData()));
        }
        return items;
    }
}
