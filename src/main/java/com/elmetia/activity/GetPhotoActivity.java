/*
 * Invisible step between a caller and the system image picker. onCreate launches ACTION_PICK over
 * external images. onActivityResult decodes the choice, crops it if asked, hands it to the
 * callback taken from PhotoCallbackHolder and finishes. The holder is cleared before the callback
 * runs, so each pick reports at most once.
 */
package com.elmetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.kryptanium.util.KTLog;

import java.io.InputStream;

/**
 * Asks Android's gallery for a picture and hands it to PhotoCallbackHolder.callback, cut to a
 * centred square when the extra "need_crop" is set; a cancelled or unreadable choice gives null.
 */
public class GetPhotoActivity extends Activity {
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pick, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            path = uri.getPath();
            // A read failure is logged and leaves bitmap null, while path keeps the URI's path.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                KTLog.e("GetPhotoActivity", "can't read " + uri, e);
            }
            if (bitmap != null && getIntent().getBooleanExtra("need_crop", false)) {
                // Centred square crop: a 400x300 image gives a side of 300, an x offset of
                // (400-300)/2 = 50 and a y offset of 0.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
        }
        PhotoCallback callback = PhotoCallbackHolder.callback;
        PhotoCallbackHolder.callback = null;
        if (callback != null) {
            callback.onPhotoSelected(bitmap, path);
        }
        finish();
    }
}
