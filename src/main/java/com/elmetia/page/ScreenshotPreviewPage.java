/*
 * Shows one image full-screen on a nearly opaque black background and closes on a tap. onViewReady
 * picks the source in a fixed order: raw bytes are decoded directly, else a file path is loaded
 * through BitmapUtil bounded by 1024 by 1024, else a non-empty URL is resized to 768 by 1024 and
 * loaded through ImageLoader with the avatar loader from ImageCache. releaseResources drops all
 * three sources before the base release.
 */
package com.elmetia.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.kryptanium.util.KTLog;
import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.manager.ImageCache;
import com.elmetia.res.R;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ImageLoader;
import com.elmetia.widget.YoMoveImage;

public class ScreenshotPreviewPage extends Page {
    private byte[] imageBytes;
    private String imagePath;
    private String imageUrl;

    public ScreenshotPreviewPage(boolean withTitleBar, byte[] imageBytes, String imageUrl) {
        super(withTitleBar);
        this.imageBytes = imageBytes;
        this.imageUrl = imageUrl;
        // Alpha 245 of 255 is almost opaque; the container must already exist after the base
        // constructor for this call to work.
        this.getContainer().setBackgroundColor(Color.argb(245, 0, 0, 0));
    }

    protected int getLayoutId() {
        return R.ResLayout.screenshotPreviewPage;
    }

    protected void onViewReady(View container) {
        YoMoveImage image = (YoMoveImage)container.findViewById(R.ResId.previewImage);
        // Cleared first so nothing stale shows while a URL loads or if no source is set.
        image.setImageBitmap(null);
        image.setListener(new YoMoveImage.Listener() {
            public void onTap() {
                ScreenshotPreviewPage.this.goBack();
            }

            public void onScale(float scale) {
            }
        });
        if(this.imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(this.imageBytes, 0, this.imageBytes.length);
            image.setImageBitmap(bitmap);
        } else if(this.imagePath != null) {
            Bitmap bitmap = BitmapUtil.optimizeBitmap(this.imagePath, 1024, 1024);
            KTLog.d("KryptaniumScreenshot", "Preview screenshot,size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
            image.setImageBitmap(bitmap);
        } else if(this.imageUrl != null && this.imageUrl.length() > 0) {
            // ImageCache is initialized before its avatar loader is requested.
            ImageCache.init();
            AvatarLoader loader = ImageCache.getAvatarLoader();
            String url = ImageLoader.resizeUrl(this.imageUrl, 768, 1024);
            ImageLoader imageLoader = new ImageLoader(image, loader);
            imageLoader.load(url, image, true);
        }

    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void onFirstDisplay() {
    }

    public int[] getClickableIds() {
        return null;
    }

    protected void releaseResources() {
        this.imageBytes = null;
        this.imagePath = null;
        this.imageUrl = null;
        super.releaseResources();
    }
}
