/*
 * List row for a User: the avatar at 60x60 or the default one, and the nickname. It also has an
 * add button, shown only when the owning page is an AddFriendPage, where a tap calls that page's
 * addFriend with this user.
 */
package com.elmetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.User;
import com.elmetia.page.AddFriendPage;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

/**
 * A user's row: avatar and nickname; on the add-friend page also a button that asks the user to
 * be friends.
 */
public class UserItem extends ListItem {
    private final Page page;
    private final User user;
    private final ImageLoader imageLoader;

    public UserItem(Page page, User user) {
        this.page = page;
        this.user = user;
        // Same avatar set-up as the other user rows: the cache is initialised, then this item gets
        // its own loader.
        ImageCache.init();
        imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        imageLoader.setPlaceholder(R.ResDrawable.default_avatar);
    }

    @Override
    public View getView(View convertView, boolean scrolling) {
        // The list may hand over a row of another kind.
        if (convertView == null || convertView.findViewById(R.ResId.user_item_name) == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.user_item, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.ResId.user_item_avatar);
        if (user.getAvatarUrl() == null || user.getAvatarUrl().length() == 0) {
            avatar.setImageResource(R.ResDrawable.default_avatar);
        } else {
            imageLoader.load(ImageLoader.resizeUrl(user.getAvatarUrl(), 60, 60), avatar, !scrolling);
        }
        ((TextView) convertView.findViewById(R.ResId.user_item_name)).setText(user.getNickName());
        View add = convertView.findViewById(R.ResId.user_item_add);
        // Set on each call, so a reused row never keeps the button state of the row it showed
        // before.
        add.setVisibility(page instanceof AddFriendPage ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind, so a reused row's button adds this row's user. A
        // GONE button receives no taps, so the cast runs only when the page is an AddFriendPage.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddFriendPage) page).addFriend(user);
            }
        });
        return convertView;
    }
}
