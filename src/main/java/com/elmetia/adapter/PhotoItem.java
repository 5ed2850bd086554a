/*
 * Shows a game's image as a rounded thumbnail in a list row. getView inflates the photo layout
 * once per recycled view and keeps the ImageView in a ViewHolder on the view's tag. The
 * ImageLoader subclass rounds each loaded bitmap with getRoundedCornerBitmap at 7.0 before setting
 * it, and a rounded placeholder is configured for the wait.
 */
package com.elmetia.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.kryptanium.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.Game;
import com.elmetia.res.R;
import com.elmetia.res.R.ResDrawable;
import com.elmetia.res.R.ResId;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.ImageLoader;

/**
 * photo item view
 *
 */
public class PhotoItem extends ListItem {
    /**
     * Visible to subclasses and returned by getItem as the row's Identifiable.
     */
    protected Game game;
    private ImageLoader imageLoader;


    public PhotoItem(Game game) {
        super();
        this.game = game;
        ImageCache.init();
        AvatarLoader avatarLoader = ImageCache.getAvatarLoader();
        // onBitmapLoaded casts its target to ImageView, so this loader must only be given
        // ImageViews.
        this.imageLoader = new ImageLoader(this, avatarLoader) {
            @Override
            protected void onBitmapLoaded(View view, Bitmap bitmap) {
                ((ImageView) view).setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 7.0F));
            }
        };
        this.imageLoader.setPlaceholder(ResDrawable.PLACEHOLDER_ROUNDED);
    }

    private ViewHolder createViewHolder(View rootView) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) rootView.findViewById(ResId.ID_IMAGE);
        return holder;
    }

    /**
     * Attaches nothing, so the row has no click handling of its own.
     */
    private void bindListeners(ViewHolder holder) {

    }

    /**
     * Skips loading when game or holder is null, or the URL is null or empty, leaving the view's
     * current image. Otherwise it loads a 60x60 thumbnail.
     */
    private void bindData(ViewHolder holder, boolean scrolling) {
        if (game != null && holder != null) {
            if (game.getImageUrl() != null && !"".equals(game.getImageUrl())) {
                imageLoader.load(ImageLoader.resizeUrl(game.getImageUrl(), 60, 60), holder.imageView, !scrolling);
            }
        }
    }

    /**
     * Reuses the tagged holder for a recycled view; bindData then loads with the last argument
     * false while scrolling.
     */
    @Override
    public View getView(View contentView, boolean scrolling) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.LAYOUT_PHOTO_ITEM, null);
            holder = createViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        bindData(holder, scrolling);
        bindListeners(holder);
        return contentView;
    }

    @Override
    public Identifiable getItem() {
        return game;
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
