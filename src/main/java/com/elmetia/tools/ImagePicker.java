/*
 * Offers a two-row list, album and cancel, through TopicTagPickerDialog's row popup. The album row
 * opens GetPhotoActivity without cropping. The photo comes back through the static
 * PhotoCallbackHolder.callback slot. Every call to pick overwrites that slot, so a newer request
 * replaces an earlier one's callback. Cancel reports FROM_ALBUM with a null image and a null path,
 * which is the same shape as no picture chosen.
 */
package com.elmetia.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.activity.PhotoCallback;
import com.elmetia.activity.PhotoCallbackHolder;
import com.elmetia.res.R;

import java.util.Arrays;

/**
 * Gets a picture for a post from Android's gallery (through GetPhotoActivity). The callback gets
 * where it came from, the picture and its path, or a null picture when none was chosen.
 */
public class ImagePicker {
    public static final byte FROM_ALBUM = 1;

    public interface Callback {
        void onPicked(byte from, Bitmap image, String path);
    }

    /** Offers the album (or cancel) in a list under the anchor. */
    public static void showChooser(final Activity activity, View anchor, Object page, boolean focusable,
            boolean outsideTouchable, final Callback callback) {
        // A selected index of -1 matches no row, so neither row is shown in bold.
        TopicTagPickerDialog.showRows(activity, anchor, focusable, outsideTouchable,
                Arrays.asList(activity.getString(R.string.image_picker_album), activity.getString(R.string.cancel)), -1,
                new TopicTagPickerDialog.RowListener() {
                    @Override
                    public void onRow(int index) {
                        // Index 0 is the album row. Every other index, here only 1 (Cancel),
                        // reports no picture.
                        if (index == 0) {
                            pick(activity, false, callback);
                        } else {
                            callback.onPicked(FROM_ALBUM, null, null);
                        }
                    }
                });
    }

    /** Opens the gallery; crop cuts the picture to a square. */
    public static void pick(Activity activity, boolean crop, final Callback callback) {
        // The callback is set before the activity starts, so it is in place whenever
        // GetPhotoActivity delivers a photo.
        PhotoCallbackHolder.callback = new PhotoCallback() {
            @Override
            public void onPhotoSelected(Bitmap bitmap, String path) {
                callback.onPicked(FROM_ALBUM, bitmap, path);
            }
        };
        // The crop flag travels to GetPhotoActivity as the "need_crop" extra.
        activity.startActivity(new Intent(activity, GetPhotoActivity.class).putExtra("need_crop", crop));
    }
}
