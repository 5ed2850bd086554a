/*
 * List row that shows one user's avatar, loaded at 40x40 through an ImageLoader tied to the shared
 * avatar loader, or the default avatar when the user has no avatar URL.
 */
package com.elmetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.UserInfo;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

/**
 * One avatar in the friends page's row of users who sent friend requests.
 */
public class GalleryItem extends ListItem {
    private final UserInfo user;
    private final ImageLoader imageLoader;

    public GalleryItem(UserInfo user) {
        this.user = user;
        // ImageCache is initialised before the avatar loader is fetched from it; each item builds
        // its own ImageLoader.
        ImageCache.init();
        imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        imageLoader.setPlaceholder(R.ResDrawable.default_avatar);
    }

    @Override
    public View getView(View convertView, boolean scrolling) {
        // The list may hand over a row of another kind.
        if (convertView == null || convertView.findViewById(R.ResId.gallery_item_avatar) == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.gallery_item, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.ResId.gallery_item_avatar);
        if (user.avatarUrl == null || user.avatarUrl.length() == 0) {
            avatar.setImageResource(R.ResDrawable.default_avatar);
        } else {
            // The third argument is false while the list is scrolling and true once it has
            // stopped.
            imageLoader.load(ImageLoader.resizeUrl(user.avatarUrl, 40, 40), avatar, !scrolling);
        }
        return convertView;
    }
}
