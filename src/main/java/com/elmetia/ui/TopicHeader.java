/*
 * Inflates the topic layout against the current activity and fills it from one Topic: author name
 * and avatar, relative time, text, follow and reply counts, badge, and a square thumbnail for each
 * image URL. Two ImageLoaders take the same loader from ImageCache and differ only in their
 * placeholder. Both load at once, with now set to true. Each getView call builds a new view tree.
 */
package com.elmetia.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.manager.ImageCache;
import com.elmetia.model.Topic;
import com.elmetia.page.Page;
import com.elmetia.res.R;
import com.elmetia.tools.ImageLoader;
import com.elmetia.tools.Tools;

/**
 * The head of a topic's details: its author, time, text, counts and images, above the replies.
 */
public class TopicHeader {
    private final Page page;
    private final Topic topic;

    public TopicHeader(Page page, Topic topic) {
        this.page = page;
        this.topic = topic;
    }

    public View getView() {
        Activity activity = Page.getCurrentActivity();
        // With no parent passed, the root's layout_ attributes are not turned into LayoutParams
        // here.
        View view = activity.getLayoutInflater().inflate(R.layout.topicLayout, null);
        ImageCache.init();
        ImageLoader avatarLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        avatarLoader.setPlaceholder(R.drawable.placeholder);
        ImageLoader imageLoader = new ImageLoader(this, ImageCache.getAvatarLoader());
        imageLoader.setPlaceholder(R.drawable.imagePlaceholder);
        // Without a user, the name and avatar views keep whatever the layout defines.
        if (topic.getUser() != null) {
            ((TextView) view.findViewById(R.id.topicName)).setText(topic.getUser().nickName);
            if (!TextUtils.isEmpty(topic.getUser().avatarUrl)) {
                // Asks the server for a 60 x 60 version of the avatar.
                avatarLoader.load(ImageLoader.resizeUrl(topic.getUser().avatarUrl, 60, 60),
                        view.findViewById(R.id.topicAvatar), true);
            } else {
                ((ImageView) view.findViewById(R.id.topicAvatar)).setImageResource(R.drawable.placeholder);
            }
        }
        ((TextView) view.findViewById(R.id.topicTime)).setText(Tools.formatTime(activity, topic.getCreateTime()));
        ((TextView) view.findViewById(R.id.topicContent)).setText(topic.getContent());
        ((TextView) view.findViewById(R.id.topicStats)).setText(String.format(activity.getString(R.string.statsFormat),
                topic.getFollowCount(), topic.getReplyCount()));
        // Badge type 0 hides the badge, and any other value shows it.
        view.findViewById(R.id.topicBadge).setVisibility(topic.getBadgeType() == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.topicMoreIcon).setVisibility(View.GONE);
        ViewGroup images = (ViewGroup) view.findViewById(R.id.topicImageContainer);
        // A pixel size used for both the width and the height of each thumbnail.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.topic_header_image_size);
        for (String url : topic.getImageUrls()) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Margins are in raw pixels: 8 above and 8 to the right of each thumbnail.
            params.setMargins(0, 8, 8, 0);
            images.addView(image, params);
            // Each ImageView is new and already in the container, so a cached bitmap lands at
            // once. The 240 x 240 image is then centre-cropped to fill the square.
            imageLoader.load(ImageLoader.resizeUrl(url, 240, 240), image, true);
        }
        return view;
    }
}
