/*
 * Stand-in for the share service's one-key share screen (cn.sharesdk.onekeyshare.OnekeyShare), which
 * can't be had here. show opens a plain dialog with the title, text and image given and Share /
 * Cancel; the choice reaches the listener as onComplete or onCancel.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    private PlatformActionListener callback;
    private String title;
    private String text;
    private String imageUrl;
    private String imagePath;

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * This and the other empty setters below ignore their arguments, whereas the real OnekeyShare
     * keeps them as settings for the share.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        final Platform platform = new Platform();
        // The image URL is only shown as text under the message, whereas the real share screen
        // loads and shows the image.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(imageUrl == null ? text : text + "\n" + imageUrl)
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onComplete(platform, 9, new HashMap<String, Object>());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel(platform, 9);
                        }
                    }
                });
        if (imagePath != null && BitmapFactory.decodeFile(imagePath) != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            image.setAdjustViewBounds(true);
            image.setMaxHeight(160);
            builder.setView(image);
        }
        builder.show();
    }
}
