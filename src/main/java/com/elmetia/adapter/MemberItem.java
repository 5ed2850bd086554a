/*
 * Shows one member row in a list. getView inflates the member layout only when no recycled view is
 * given, keeps the child views in a ViewHolder stored as the view's tag, then bindData copies the
 * UserInfo fields into them and bindListeners attaches one shared click listener. Clicking a row
 * builds a UserProfilePage for this member and pushes it onto the host page. The avatar goes
 * through an ImageLoader built on the cached avatar loader, and a placeholder drawable is set
 * directly when there is no avatar URL.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.Identifiable;
import com.elmetia.core.ListItem;
import com.elmetia.manager.ImageCache;
import com.elmetia.manager.UserManager;
import com.elmetia.model.UserInfo;
import com.elmetia.page.Page;
import com.elmetia.page.UserLikedListPage;
import com.elmetia.page.UserProfilePage;
import com.elmetia.core.Environment;
import com.elmetia.res.R;
import com.elmetia.res.R.ResDrawable;
import com.elmetia.res.R.ResId;
import com.elmetia.res.R.ResString;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.AvatarLoader;
import com.elmetia.tools.Tools;

public class MemberItem extends ListItem {
    /**
     * Row data. bindData returns early without touching any view when it is null, and getItem
     * hands it back as the item's Identifiable.
     */
    private UserInfo member;
    /**
     * Page that receives the profile page pushed on click.
     */
    private Page host;
    private ImageLoader avatarLoader;

    /**
     * Built lazily by getClickListener and reused on every rebind of this item.
     */
    private View.OnClickListener clickListener;

    public MemberItem(Page host, UserInfo member) {
        super();
        this.member = member;
        this.host = host;
        // ImageCache.init runs before the avatar loader is read from it, and the new ImageLoader
        // is tied to this item.
        ImageCache.init();
        AvatarLoader loader = ImageCache.getAvatarLoader();
        avatarLoader = new ImageLoader(this, loader);
        avatarLoader.setPlaceholder(ResDrawable.PLACEHOLDER_AVATAR);
    }


    /**
     * Looks each child up once per inflated view, so rebinding a recycled view needs no further
     * findViewById calls.
     */
    private ViewHolder createViewHolder(View rootView) {
        ViewHolder holder = new ViewHolder();
        holder.root = rootView;
        holder.badgeView = (ImageView) rootView.findViewById(ResId.ID_MEMBER_BADGE);
        holder.avatarView = (ImageView) rootView.findViewById(ResId.ID_MEMBER_AVATAR);
        holder.nameText = (TextView) rootView.findViewById(ResId.ID_MEMBER_NAME);
        holder.titleText = (TextView) rootView.findViewById(ResId.ID_MEMBER_TITLE);
        holder.lastActiveText = (TextView) rootView.findViewById(ResId.ID_MEMBER_SCORE);
        holder.detailText = (TextView) rootView.findViewById(ResId.ID_MEMBER_DETAIL);
        holder.subText = (TextView) rootView.findViewById(ResId.ID_MEMBER_TITLE);
        return holder;
    }

    private void bindListeners(ViewHolder holder) {
        holder.root.setOnClickListener(getClickListener());
    }

    private void bindData(ViewHolder holder, boolean scrolling) {
        if (member == null) {
            return;
        }
        Context context = AppContext.getContext();
        String title = member.title;
        holder.titleText.setText(title);
        String name = member.nickName;
        holder.nameText.setText(name);
        // The detail is compared with the no-detail resource string, so that text is blanked
        // instead of shown.
        if (member.getDetail(context).equals(context.getString(ResString.STR_NO_DETAIL))) {
            holder.detailText.setText("");
        } else {
            holder.detailText.setText(member.getDetail(context));
        }

        if (TextUtils.isEmpty(member.title)) {
            holder.subText.setText("");
        } else {
            holder.subText.setText(member.title);
        }

        // The badge shows only on the logged-in user's own row, with settings enabled and
        // lastActiveTime past the cached timestamp. cacheTimestamp goes through Long.parseLong, so
        // it must hold a decimal number. Example: lastActiveTime 500 and cacheTimestamp "400" give
        // 100 > 0, so the badge is visible.
        if (UserManager.getInstance().getCurrentUser() != null) {
            if (UserManager.getInstance().getCurrentUser().getUserId().equals(member.getUserId()) &&
                    Environment.getInstance().getSettings().isEnabled() &&
                    member.lastActiveTime - Long.parseLong(UserLikedListPage.cacheTimestamp) > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }

        holder.lastActiveText.setText("" + Tools.formatTime(context, member.lastActiveTime));

        String imageUrl = member.avatarUrl;
        // A non-empty URL is resized to 60x60 before loading, and the last argument is false while
        // the list scrolls. Without a URL the placeholder is set directly, so a recycled view does
        // not keep the previous member's avatar.
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarLoader.load(ImageLoader.resizeUrl(imageUrl, 60, 60), holder.avatarView, !scrolling);
        } else {
            holder.avatarView.setImageResource(ResDrawable.PLACEHOLDER_AVATAR);
        }

    }

    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserProfilePage userProfilePage = new UserProfilePage(true, member, false);
                    host.pushPage(userProfilePage);
                }
            };
        }
        return clickListener;
    }

    @Override
    public View getView(View contentView, boolean scrolling) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(AppContext.getContext()).inflate(R.ResLayout.LAYOUT_MEMBER, null);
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
        return member;
    }

    /**
     * Child views of one inflated row, kept in the row's tag.
     */
    static class ViewHolder {
        View root;
        ImageView avatarView;
        ImageView badgeView;
        TextView nameText;
        TextView titleText;
        TextView lastActiveText;
        TextView detailText;
        TextView subText;
    }
}
