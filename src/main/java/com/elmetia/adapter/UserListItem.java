/*
 * Selectable list row for a user who sent a friend request. The item keeps its own selected flag,
 * so a row scrolled away and back shows the same tick. A tap anywhere on the row toggles the box,
 * and each change updates the flag and calls the page's selectUser or deselectUser.
 */
package com.elmetia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.model.User;
import com.elmetia.page.RecentFriendRequestPage;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;

/**
 * A user who sent a friend request, with a box to tick (or the row to tap); ticking selects the
 * user on the page.
 */
public class UserListItem extends ListItem {
    private final RecentFriendRequestPage page;
    private final User user;
    private final ImageLoader imageLoader;
    /**
     * The tick state, which outlives any one view; only the box's change listener updates it.
     */
    private boolean selected;

    public UserListItem(RecentFriendRequestPage page, User user) {
        this.page = page;
        this.user = user;
        ImageCache.init();
        imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        imageLoader.setPlaceholder(R.ResDrawable.default_avatar);
    }

    @Override
    public View getView(View convertView, boolean scrolling) {
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.user_list_item, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.ResId.user_list_item_avatar);
        if (user.getAvatarUrl() == null || user.getAvatarUrl().length() == 0) {
            avatar.setImageResource(R.ResDrawable.default_avatar);
        } else {
            imageLoader.load(ImageLoader.resizeUrl(user.getAvatarUrl(), 60, 60), avatar, !scrolling);
        }
        ((TextView) convertView.findViewById(R.ResId.user_list_item_name)).setText(user.getNickName());
        final CheckBox box = (CheckBox) convertView.findViewById(R.ResId.user_list_item_check);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling fires the box's change listener, so a tap on the row and a tap on the
                // box take the same path.
                box.toggle();
            }
        });
        // A recycled row's box must not report this row's state to the row it showed before.
        box.setOnCheckedChangeListener(null);
        // Set while no listener is attached, so restoring the state calls neither selectUser nor
        // deselectUser.
        box.setChecked(selected);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                selected = checked;
                if (checked) {
                    page.selectUser(user);
                } else {
                    page.deselectUser(user);
                }
            }
        });
        return convertView;
    }
}
